/*
 * Response holder for a user profile: code and msg with a Data payload. Unlike UserEntity.Data,
 * height and weight here are boxed Doubles, so they stay null until assigned.
 */
package com.valrarix.doctor.entity;

public class UserInfo {

	public String	code;
	public String	msg;
	public Data		data;

	public class Data {

		public String	nick;			//姓名
		public String	version;
		public String	headurl;		//头像
		public String	gender;
		public Double	height;
		public Double	weight;
		public String	birthday;
		public String	activityLevel;
		public String	diseaseHistory;
		public String	nativePlace;
		public String	url;
		public String	personType;		//类型：0:微信，1:微博，2:QQ
		public String	desc;			//个人简介
	}
}
