/*
 * Models an order: type, car type, flight number, pick-up and destination addresses, date and
 * time, contact and driver details, push identifiers, prices, status and free user fields. Jackson
 * maps each field to its JSON key. The class has setters only, for the fields a caller fills in
 * before the object is serialized. Fields such as OrderNo, PlateNo or Driver can arrive only
 * through JSON, and no getter reads them back.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBOrderclass implements Serializable {
	public MBOrderclass() {

	}

	private static final long serialVersionUID = -665496533480784803L;
	@JsonProperty("ID")
	long ID;
	@JsonProperty("OrderType")
	String OrderType;
	@JsonProperty("CarType")
	String CarType;
	@JsonProperty("FlightNo")
	String FlightNo;
	@JsonProperty("GetOnAddress")
	String GetOnAddress;
	@JsonProperty("DestOnAddress")
	String DestOnAddress;
	@JsonProperty("GetOnDate")
	String GetOnDate;
	@JsonProperty("GetOnTime")
	String GetOnTime;
	@JsonProperty("IsImportSR")
	boolean IsImportSR;
	@JsonProperty("Sex")
	String Sex;
	@JsonProperty("LinkMan")
	String LinkMan;
	@JsonProperty("LinkMobile")
	String LinkMobile;
	@JsonProperty("OrderMobile")
	String OrderMobile;
	@JsonProperty("PlateNo")
	String PlateNo;
	@JsonProperty("Driver")
	String  Driver;
	@JsonProperty("DriverMobile")
	String  DriverMobile;
	@JsonProperty("Version")
	String  Version;
	
	@JsonProperty("PushChannelId")
	String PushChannelId;
	@JsonProperty("PushUserId")
	String PushUserId;
	@JsonProperty("PushRequestId")
	String PushRequestId;
	@JsonProperty("RealName")
	String RealName;
	@JsonProperty("SRNo")
	String SRNo;
	@JsonProperty("SecretKey")
	String SecretKey;
	@JsonProperty("OrderNo")
	String OrderNo;
	@JsonProperty("OrderStatus")
	int OrderStatus;
	@JsonProperty("State")
	int State;
	@JsonProperty("StartPrice")
	double StartPrice;
	@JsonProperty("FinalPrice")
	double FinalPrice;
	@JsonProperty("CreateTime")
	String CreateTime;
	@JsonProperty("UserField_1")
	String UserField_1;
	@JsonProperty("UserField_2")
	String UserField_2;
	@JsonProperty("UserField_3")
	String UserField_3;			
	@JsonProperty("UserField_4")
	String UserField_4;
	@JsonProperty("UserField_5")
	String UserField_5;
	@JsonProperty("IsEvaluate")
	int IsEvaluate;
	@JsonProperty("success")
	boolean success;
	@JsonProperty("message")
	String message;
	
	public void setOrderMobile(String orderMobile) {
		OrderMobile = orderMobile;		
	}
	
	public void setGetonDate(String date) {
		GetOnDate = date;
	}
	
	public void setGetonTime(String time) {
		GetOnTime = time;
	}
	
	public void setGetonAddress(String address) {
		GetOnAddress = address;
	}
	
	public void setDestAddress(String address) {
		DestOnAddress = address;
	}
	
	public void setFlightNo(String flightno) {
		FlightNo = flightno;
	}

	public void setCarType(String cartype) {
		CarType = cartype;
	}
	
	public void setOrderType(String order) {
		OrderType = order;
	}
	
	/**
	 * Takes an int and widens it into the long ID, so an id above Integer.MAX_VALUE cannot be set
	 * through this method.
	 */
	public void setID(int id){
		ID = id;
	}
	
	public void setState(int state){
		State = state;
	}
	
	/**
	 * Prices are primitive doubles, so an unset StartPrice or FinalPrice reads as 0.0 rather than
	 * null.
	 */
	public void setStartPrice(double price){
		StartPrice = price;
	}
	
	public void setFinalPrice(double price){
		FinalPrice = price;
	}
	
	/**
	 * OrderStatus and State are separate int fields with separate JSON keys, and each defaults to
	 * 0 until set.
	 */
	public void setOrderStatus(int status){
		OrderStatus = status;
	}
	
	public void setVersion(String version){
		Version = version;
	}
	
	public void setSecretKey(String secretKey) {
		SecretKey = secretKey;
	}
}
