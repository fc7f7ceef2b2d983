/*
 * Holds a customer's account data (customer number, phone, city, real name, sex and password),
 * mapped by Jackson from JSON. It also keeps the success flag and message of the reply that
 * carried that data. CustomerNo has no accessor.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBOrderuser implements Serializable {
	public MBOrderuser() {

	}

	private static final long serialVersionUID = 5989314886011652073L;

	@JsonProperty("CustomerNo")
	String CustomerNo;
	@JsonProperty("PhoneNumber")
	String PhoneNumber;
	@JsonProperty("City")
	String City;
	@JsonProperty("RealName")
	String RealName;
	@JsonProperty("Sex")
	String Sex;
	@JsonProperty("Password")
	String Password;
	@JsonProperty("message")
	String message;
	@JsonProperty("success")
	boolean success;

	/**
	 * Returns PhoneNumber, the field behind the JSON key PhoneNumber, under the name getPhonenum;
	 * setPhonenum writes the same field.
	 */
	public String getPhonenum() {

		return PhoneNumber;
	}

	public boolean Success() {
		return this.success;
	}

	public String getCity() {
		return City;
	}

	public String getPassword() {
		return Password;
	}

	public String getSex() {
		return Sex;
	}

	public void setPhonenum(String mobile) {
		PhoneNumber = mobile;
	}

	public void setPassword(String pass) {
		Password = pass;
	}

	public void setCity(String city) {
		City = city;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getRealName() {
		return RealName;
	}

}
