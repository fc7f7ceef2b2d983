/*
 * Records one user action: who acted and from which phone number, what the action was, its result,
 * handling details and state. Each field is tied to a JSON key by Jackson. Only Action, UserNo,
 * UserPhoneNum, State and UserField_1 have setters, and no field has a getter. A caller fills
 * those five in and lets serialization carry the rest, which stay null, or 0 for State, unless
 * JSON supplied them.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBUserAction implements Serializable {
	public MBUserAction() {

	}

	private static final long serialVersionUID = 6359435053025041767L;

	@JsonProperty("ID")
	String ID;
	@JsonProperty("UserNo")
	String UserNo;
	@JsonProperty("UserPhoneNum")
	String UserPhoneNum;
	@JsonProperty("Action")
	String Action;
	@JsonProperty("ActionResult")
	String ActionResult;
	@JsonProperty("HandleTime")
	String HandleTime;
	@JsonProperty("Handler")
	String Handler;
	@JsonProperty("Remark")
	String Remark;
	@JsonProperty("ReserveTime")
	String ReserveTime;			
	@JsonProperty("UserField_1")
	String UserField_1;
	@JsonProperty("UserField_2")
	String UserField_2;
	@JsonProperty("State")
	int  State;
	@JsonProperty("CreateTime")
	String CreateTime;
	@JsonProperty("success")
	boolean success;
	@JsonProperty("message")
	String message;

	public void  setAction(String action) {
			Action = action;
	}
	
	public void setUserNo(String userNo) {
		UserNo  = userNo;
	}
	
	public void setUserPhoneNum(String mobile) {
		UserPhoneNum = mobile;
	}
	
	public void setState(int state) {
		State = state;
	}
	
	public void setUserField_1(String field_1) {
		UserField_1  = field_1;
	}
}
