/*
 * Response holder for a message list: code and msg, with Data carrying a list of Coment entries.
 * Data and Coment are non-static inner classes, so each of their instances belongs to an enclosing
 * instance.
 */
package com.valrarix.doctor.entity;

import java.util.List;

public class MessageEntity {

	public String	code;
	public String	msg;
	public Data		data;

	public class Data {

		public List<Coment>	list;

		public class Coment {

			// 1000医生的消息 1001患者的发消息
			public String	type;
			public String	isread;// 0是已读 1未读
			public String	id;
			public String	qatext;
			public String	headUrl;
			public String	content;
			public String	custId;
			public String	name;
			public String	time;
		}
	}
}
