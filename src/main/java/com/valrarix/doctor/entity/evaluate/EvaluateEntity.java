/*
 * Serializable response holder for a paged evaluation list: Data carries a cursor, an id and
 * Evaluate entries, each with a level, qaid, content, createTime and username.
 */
package com.valrarix.doctor.entity.evaluate;

import java.io.Serializable;
import java.util.List;

public class EvaluateEntity implements Serializable {

	public String	code;
	public String	cost;
	public String	msg;
	public Data		data;

	public static class Data {

		public String			cursor;
		public String			id;
		public List<Evaluate>	list;

		public class Evaluate {

			public String	level;
			public String	qaid;
			public String	content;
			public String	createTime;
			public String	username;
		}
	}
}
