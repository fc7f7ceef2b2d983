/*
 * Serializable data holder for one order, with plain getters and setters over its fields. Every
 * field is a String except orderStatus (int) and isEvaluate (boolean); isEvaluate is set from a
 * string flag.
 */
package com.example.mbcorderapp;

import java.io.Serializable;

public class MBOrderDetail implements Serializable {

	/**
	 * A fixed serialVersionUID lets instances serialized by one build be read by another, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 987145524902115685L;
	private String id;
	private String orderMobile;
	private String carType;
	private String orderType;
	private String getonDate;
	private String getonAddress;
	private String getonTime;
	private String destOnAddress;
	private String flightNo;
	/**
	 * Stored as given; no status values are defined or checked in this class.
	 */
	private int orderStatus;
	private String linkMan;
	private String linkMobile;
	private String startPrice;
	private String finalPrice;
	private String userField_1;
	private String userField_2;
	private String userField_3;
	private String userField_4;
	private String userField_5;
	private String createTime;
	private String driver;
	private String driverMobile;
	private String plateNo;
	/**
	 * These two fields are capitalised, unlike the rest. Their accessors are
	 * setorderTypeName/getorderTypeName and setcartypeName/getCarTypeName.
	 */
	private String OrderTypeName;
	private String CarTypeName;
	private String state;
	/**
	 * Has no boolean setter; it can only be set through setIsEvaluate(String).
	 */
	private boolean isEvaluate;
	
	public String getState() {
		return this.state;
	}
	public void setState(String value) {
		this.state = value;
	}
	/**
	 * The accessor names use "ID" while the field is named id.
	 */
	public String getID() {
		return this.id;
	}
	public void setID(String value) {
		this.id = value;
	}
	public String getorderMobile() {
		return this.orderMobile;
	}
	public void setorderMobile(String value) {
		this.orderMobile = value;
	}
	public String getcarType() {
		return this.carType;
	}
	public void setcarType(String value) {
		this.carType = value;
	}
	public String getorderType() {
		return this.orderType;
	}
	public void setorderType(String value) {
		this.orderType = value;
	}
	public String getgetonDate() {
		return this.getonDate;
	}
	public void setgetonDate(String value) {
		this.getonDate = value;
	}
	public String getgetonAddress() {
		return this.getonAddress;
	}
	public void setgetonAddress(String value) {
		this.getonAddress = value;
	}
	public String getgetonTime() {
		return this.getonTime;
	}
	public void setgetonTime(String value) {
		this.getonTime = value;
	}
	public String getdestOnAddress() {
		return this.destOnAddress;
	}
	public void setdestOnAddress(String value) {
		this.destOnAddress = value;
	}
	public String getflightNo() {
		return this.flightNo;
	}
	public void setflightNo(String value) {
		this.flightNo = value;
	}
	public int getorderStatus() {
		return this.orderStatus;
	}
	public void setorderStatus(int value) {
		this.orderStatus = value;
	}
	public String getlinkMan() {
		return this.linkMan;
	}
	public void setlinkMan(String value) {
		this.linkMan = value;
	}
	public String getlinkMobile() {
		return this.linkMobile;
	}
	public void setlinkMobile(String value) {
		this.linkMobile = value;
	}
	public String getstartPrice() {
		return this.startPrice;
	}
	public void setstartPrice(String value) {
		this.startPrice = value;
	}
	public String getfinalPrice() {
		return this.finalPrice;
	}
	public void setfinalPrice(String value) {
		this.finalPrice = value;
	}
	public String getuserField_1() {
		return this.userField_1;
	}
	public void setuserField_1(String value) {
		this.userField_1 = value;
	}
	public String getuserField_2() {
		return this.userField_2;
	}
	public void setuserField_2(String value) {
		this.userField_2 = value;
	}
	public String getuserField_3() {
		return this.userField_3;
	}
	public void setuserField_3(String value) {
		this.userField_3 = value;
	}
	public String getuserField_4() {
		return this.userField_4;
	}
	public void setuserField_4(String value) {
		this.userField_4 = value;
	}
	public String getuserField_5() {
		return this.userField_5;
	}
	public void setuserField_5(String value) {
		this.userField_5 = value;
	}
	public String getcreateTime() {
		return this.createTime;
	}
	public void setcreateTime(String value) {
		this.createTime = value;
	}
	public String getdriver() {
		return this.driver;
	}
	public void setdriver(String value) {
		this.driver = value;
	}
	public String getdriverMobile() {
		return this.driverMobile;
	}
	public void setdriverMobile(String value) {
		this.driverMobile = value;
	}
	public String getplateNo() {
		return this.plateNo;
	}
	public void setplateNo(String value) {
		this.plateNo = value;
	}
	public void setorderTypeName(String value) {
		this.OrderTypeName = value;
	}
	public void setcartypeName(String value){
		this.CarTypeName =value;
	}
	public String getorderTypeName(){
		return this.OrderTypeName;
	}
	public String getCarTypeName(){
		return this.CarTypeName;
	}
	
	/**
	 * Only the exact string "0" gives false; any other string, including "" or "1", gives true.
	 * Because equals is called on value, passing null throws NullPointerException.
	 */
	public void setIsEvaluate(String value){
		
		if(value.equals("0"))
			this.isEvaluate = false;
		else
			this.isEvaluate = true;
	}
	
	public boolean getIsEvaluate(){
		return this.isEvaluate;
	}
}
