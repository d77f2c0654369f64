/*
 * Serializable login response holder: code, msg, cost and a static Data with the user's profile,
 * plus the LOGIN_TYPE constants that PreferenceEntity.getLoginData switches on. The numeric values
 * in Data, such as id, age, height, weight and gender, arrive as strings and are parsed when
 * setUserEntity stores them.
 */
package com.valrarix.doctor.entity.more;

import java.io.Serializable;

public class UserEntity implements Serializable {

	/**
	 * The values 0 to 3 are also sent as the type string in the login request map.
	 */
	public static final int	LOGIN_TYPE_DEFAULT	= 0;
	public static final int	LOGIN_TYPE_SINA		= 1;
	public static final int	LOGIN_TYPE_QQ		= 2;
	public static final int	LOGIN_TYPE_WEIXIN	= 3;

	public String			code;
	public String			msg;
	public int				LoginType;
	public String			cost;
	public Data				data;

	/**
	 * 登录返回数据集
	 * 
	 */
	public static class Data {

		public String	nick;
		public String	id;
		public String	weight;
		public String	header;
		public String	height;
		public String	activityLevel;
		public String	gender;
		public String	birthday;
		public String	phonenum;
		public String	msg;
		public String	nativePlace;
		public String	age;
		public String	diseaseHistory;
		public String	head;
		public String	check;
	}
}
