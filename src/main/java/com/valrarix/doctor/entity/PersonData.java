/*
 * Response holder for a person's profile: a status code plus a Data payload of string fields such
 * as name, hospital, department, doclevel and certCode. Data is an inner class, so its instances
 * belong to an enclosing PersonData.
 */
package com.valrarix.doctor.entity;

public class PersonData {

	public String	code;
	public Data		data;

	public class Data {

		public String	name;
		public String	header;
		public String	doclevel;
		public String	desc;
		public String	phone;
		public String	hospital;
		public String	skill;
		public String	address;
		public String	department;
		public String	sex;
		public String	birthday;
		public String	iswork;
		public String	personId;
		public String	certCode;
		public String	content;

	}
}
