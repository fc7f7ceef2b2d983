/*
 * Holds one coupon as read from JSON: its numbers, serial, in-use flag, amount, phone, the order
 * it was used on, its validity dates and its times. Its methods read only the annotated fields and
 * format the amount and validity range for display.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

//优惠券
public class MBYHQ implements Serializable{

	private static final long serialVersionUID = -655846873767883528L;
	@JsonProperty("ID")
	long ID;
	@JsonProperty("AssociateNo")
	String AssociateNo ;
	@JsonProperty("RandomSN")
	String RandomSN ;
	/**
	 * The JSON key is the lower-case isUsing while the field is IsUsing; the annotation decides
	 * the key.
	 */
	@JsonProperty("isUsing")
	boolean  IsUsing        ;
	@JsonProperty("GetMoney")
	String GetMoney        ;
	@JsonProperty("PhoneMobile")
	String PhoneMobile      ;
	@JsonProperty("UseOrderNo")
	String UseOrderNo      ;
	@JsonProperty("StartDate")
	String StartDate  ;
	@JsonProperty("EndDate")
	String EndDate        ;
	@JsonProperty("GetDate")
	String GetDate       ;
	@JsonProperty("UseTime")
	String UseTime        ;
	@JsonProperty("CreateTime")
	String CreateTime      ;
	private String id;
	private String associateNo;
	private String randomSN;
	private String isUsing;
	private String getMoney;
	private String phoneMobile;
	private String useOrderNo;
	private String use_field_s;
	private int  use_field_i;
	private String startDate;
	private String endDate;
	private String getDate;   //领取日期
	private String usingTime;  //开始使用时间
	private String createTime;//创建时间
	public String getGetDate() {
		return GetDate;
	}
	
	/**
	 * Prefixes the fullwidth currency sign to the raw amount string, so "20" gives "￥20" and a
	 * missing amount gives "￥null".
	 */
	public String getPrice() {
		return "￥" + GetMoney;
	}
	
	/**
	 * Joins the two dates with a single hyphen, so a start S and end E give "S-E"; a null date
	 * prints as "null".
	 */
	public String getExpDate() {
		return StartDate + "-" + EndDate;
	}
	
}
