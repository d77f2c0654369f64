/*
 * Response holder for a chat thread: Data bundles the list of messages with the user and the
 * doctor in the conversation, plus msg and title strings. Every nested class is static, so each
 * can be created without an outer instance. MsgLists entries carry time, id, type, pic and
 * content, all as strings.
 */
package com.valrarix.doctor.entity.consult.chat;

import java.util.List;

public class MsgListEntity {

	public String	code;
	public String	msg;
	public Data		data;

	public static class Data {

		public List<MsgLists>	list;
		public Users			user;
		public Doctors			doctor;
		public String			msg;
		public String			title;

		public static class Doctors {

			public String	header;
			public String	name;
			public String	level;
			public String	id;
			public String	content;
			public String	skill;
			public String	isfollow;		// 判断是否关注：1 关注 0 未关注
		}

		public static class MsgLists {

			public String	time;
			public String	id;
			public String	type;
			public String	pic;
			public String	content;
		}

		public static class Users {

			public String	nick;
			public String	header;
			public String	id;
		}
	}
}
