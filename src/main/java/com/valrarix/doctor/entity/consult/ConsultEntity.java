/*
 * Serializable response holder for a paged consult list: Data has a cursor and Consult entries
 * with createTime, imid, content and username. Data is static, but Consult is an inner class of
 * it.
 */
package com.valrarix.doctor.entity.consult;

import java.io.Serializable;
import java.util.List;

public class ConsultEntity implements Serializable {

	public String	code;
	public String	cost;
	public String	msg;
	public Data		data;

	public static class Data {

		public String			cursor;
		public List<Consult>	list;

		public class Consult {

			public String	createTime;
			public String	imid;
			public String	content;
			public String	username;
		}
	}
}
