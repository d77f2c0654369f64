/*
 * Serializable response holder for a paged account list: Data has a cursor string and a list of
 * Account entries, each with an id, money and time. Data is static, but Account is an inner class
 * of it.
 */
package com.valrarix.doctor.entity.account;

import java.io.Serializable;
import java.util.List;

public class AccountEntity implements Serializable {

	public String	code;
	public String	cost;
	public String	msg;
	public Data		data;

	public static class Data {

		public String			cursor;
		public List<Account>	list;

		public class Account {

			public String	id;
			public String	money;
			public String	time;
		}
	}
}
