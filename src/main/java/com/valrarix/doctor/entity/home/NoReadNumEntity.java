/*
 * Response holder for unread counts; both counts arrive as strings and must be parsed before
 * numeric use.
 */
package com.valrarix.doctor.entity.home;

public class NoReadNumEntity {

	public String	code;
	public String	msg;
	public String	cost;
	public Data		data;

	public static class Data {

		public String	id;
		public String	msgNum;		// 未读私信数量
		public String	textNum;	// 未读咨询数量
	}
}
