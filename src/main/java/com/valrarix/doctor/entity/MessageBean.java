/*
 * Data holder for one site message. Every field is a plain string as received, including the read
 * flag and the time in milliseconds as text. isread and custId have setters but no getters here.
 */
package com.valrarix.doctor.entity;

/**
 * 站内消息（doctor/msg.do 列表中的一条），字段名与服务器的 JSON 键相同
 */
public class MessageBean {

	private String	id;
	private String	isread;		// "1" 已读，"0" 未读
	private String	qatext;		// 对应咨询的 imid
	private String	name;
	private String	headUrl;
	private String	custId;
	private String	content;
	/**
	 * Kept as text; TransitionTime.convert turns such text into a formatted time and returns
	 * non-numeric text unchanged.
	 */
	private String	time;		// 毫秒时间文本

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getQatext() {
		return qatext;
	}

	public void setQatext(String qatext) {
		this.qatext = qatext;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
