/*
 * Builds every server endpoint by appending a path to API_BASE, so all requests go to the same
 * host and changing the base moves the whole API. The paths cover login, registration and password
 * recovery, the doctor profile and photo uploads, chat messages, and the message inbox. They also
 * cover ratings and complaints, account earnings and withdrawal, settings, and version checks.
 * CHANGE_PASSWORD and CHANGE_PHONE are not final and can be reassigned at runtime; the others are
 * fixed once the class loads.
 */
package com.valrarix.doctor.context;

/**
 * 网络请求Api地址
 * 
 */
public class UrlConstant {
	/**
	 * Read from the api.base system property once, during class initialisation, so setting the
	 * property afterwards changes nothing. The value must end with a slash because the paths are
	 * appended without one. READ_MESSAGE ends in a question mark, so callers append query
	 * parameters straight after it.
	 */
	public static final String API_BASE = System.getProperty("api.base", "http://203.0.113.10:9993/");
	// 登录
	public static final String API_LOGIN = API_BASE + "doctor/login.do";
    ///获取天气接口
	public static final String POST_WEATHER = API_BASE+"home/weather.do";
    
	// 验证码
	public static final String API_VALIDCODE = API_BASE + "sys/validcode.do";

	// 注册
	public static final String API_REGIST = API_BASE + "doctor/regist.do";

	// 找回密码(请求验证码)
	public static final String API_FINDPSW1 = API_BASE + "doctor/findpsw1.do";

	// 重设密码
	public static final String API_FINDPSW2 = API_BASE + "doctor/findpsw2.do";

	/**
	 * 获取用户信息！
	 */
	public static final String GET_PERSON_DATA = API_BASE + "doctor/info.do";
	
	/**
	 * 存储用户信息
	 */
	public static final String SAVE_PERSON_DATA = API_BASE + "doctor/doctor-save.do";

	/**
	 * 修改头像
	 */
	public static final String UPLOD_HEARD = API_BASE + "doctor/chgheader.do";

	/**
	 * 上传相册和资质证书资质证书
	 */
	public static final String UPLODE_PHOTOS = API_BASE + "doctor/uploadpic.do";
	/**
	 * 发送医师端与用户端聊天信息的地址
	 */
	public static final String POST_DOCTOR_IM_SEND= API_BASE+"doctor/postim.do";
	/**
	 * 获取医师端与用户端聊天信息的地址
	 */
	public static final String GET_DOCTOR_IM= API_BASE+"doctor/im.do";
    /**
     * 获取聊天列表
     */
	public static final String GET_CONSULT_LIST= API_BASE+"doctor/imList.do";
	/**
	 * 提示	获取消息列表
	 */
	public static final String GET_NOREAD = API_BASE +"doctor/noread.do";
	/**
	 * 接口 获取消息列表
	 */
	public static final String GET_MESSAGE = API_BASE +"doctor/msg.do";
	/**
	 * 接口 根据消息ID获取消息
	 */
	public static final String READ_MESSAGE = API_BASE+"doctor/ismsg.do?";
	/**
	 * 接口 删除消息
	 */
	public static final String DELECT_MESSAGE = API_BASE+"doctor/deleteMsg.do";
	
	/**
	 * 我去评价接口
	 */
	public static final String POST_MY_EVALUATE = API_BASE + "doctor/grade.do";
	/**
	 * 我去评价举报接口
	 */
	public static final String POST_MY_EVALUATE_REPORT = API_BASE + "doctor/complain.do";
	/**
	 * 我的账户管理，账户收益接口
	 */
	public static final String POST_ACCOUNT_MANAGE = API_BASE + "doctor/account.do";

	/**
	 * 账户提现接口
	 */
	public static final String POST_ACCOUNT_FETCH=API_BASE+"doctor/takemoney.do";
	/**
	 * 设置修改密码接口
	 */
	public static String CHANGE_PASSWORD = API_BASE + "doctor/chgpsw.do";
	/**
	 * 设置修改手机号接口
	 */
	public static String CHANGE_PHONE = API_BASE + "doctor/chgphone.do";
	// 版本信息
    public static final String GET_VERSION = API_BASE + "sys/version.do";
}
