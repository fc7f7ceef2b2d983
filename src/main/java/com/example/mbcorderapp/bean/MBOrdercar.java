/*
 * Describes one car offered for ordering: number, name, image and image URL, type code, type name,
 * seats and state. Jackson fills each field from the JSON key in its @JsonProperty. Plain getters
 * and setters cover most fields, while CarTypeName and Seat are read-only. MBOrdercarList filters
 * its cars by comparing getCartypename with a requested type name.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBOrdercar implements Serializable {
	public MBOrdercar() {

	}

	/**
	 * Public constant string for callers to use as a key; nothing in this class reads it.
	 */
	public final static String KEY = "MBORDERCAR";

	private static final long serialVersionUID = 7123048831147966712L;
	@JsonProperty("ID")
	long ID;
	@JsonProperty("CarNo")
	String CarNo;
	@JsonProperty("CarName")
	String CarName;
	@JsonProperty("CarImage")
	String CarImage;
	@JsonProperty("CarType")
	int CarType;
	@JsonProperty("CreateTime")
	String CreateTime;
	@JsonProperty("success")
	boolean success;
	@JsonProperty("CarImageUrl")
	String CarImageUrl;
	@JsonProperty("SystemUsualID")
	String SystemUsualID;
	@JsonProperty("State")
	int State;
	@JsonProperty("i_userfield_1")
	int i_userfield_1;
	@JsonProperty("str_userfield_1")
	String str_userfield_1;
	@JsonProperty("message")
	String message;
	@JsonProperty("CarTypeName")
	String CarTypeName; //车型名称
	@JsonProperty("Seat")
	String Seat;

	public long getID() {
		return ID;
	}

	/**
	 * Although named setUserID, this writes the ID field, the same value that getID returns.
	 */
	public void setUserID(long userID) {
		ID = userID;
	}

	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String carNo) {
		this.CarNo = carNo;
	}

	public String getCarName() {
		return CarName;
	}

	public void setCarName(String carName) {
		CarName = carName;
	}

	public String getCarImage() {
		return CarImage;
	}

	public void setCarImage(String carImage) {
		CarImage = carImage;
	}

	public int getCarType() {
		return CarType;
	}

	public void setCarType(int carType) {
		this.CarType = carType;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public boolean Success() {
		return this.success;
	}

	public void setsuccess(boolean msuccess) {
		success = msuccess;
	}

	public String getCarImageUrl() {
		return CarImageUrl;
	}

	public void setCarImageUrl(String carImageUrl) {
		CarImageUrl = carImageUrl;
	}

	public String getSystemUsualID() {
		return SystemUsualID;
	}

	public void setSystemUsualID(String systemUsualID) {
		SystemUsualID = systemUsualID;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		this.State = state;
	}

	public int geti_userfield_1() {
		return i_userfield_1;
	}

	public void seti_userfield_1(int userfield_1) {
		i_userfield_1 = userfield_1;
	}

	public String getstr_userfield_1() {
		return str_userfield_1;
	}

	public void setstr_userfield_1(String field_1) {
		this.str_userfield_1 = field_1;
	}
	
	public void setMessage(String msg) {
		message = msg;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * MBOrdercarList.getFilterOrdercars calls equals on this value, so every car in a list being
	 * filtered needs a non-null type name.
	 */
	public String  getCartypename() {
		return CarTypeName;
	}

	public String getSeat() {
		return Seat ;
	}


}
