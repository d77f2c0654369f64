/*
 * Response holder for an image change: a top-level code and msg, with the payload in a nested
 * Data.
 */
package com.valrarix.doctor.entity;

public class ChangeImageBean {

	public String	code;
	public String	msg;
	public Data		data;

	public static class Data {

		public String	msg;
		public String	content;
		public String	header;
		public String	img;

	}
}
