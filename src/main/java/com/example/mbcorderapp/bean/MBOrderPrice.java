/*
 * Describes one price option for an order type and car type: included kilometres and hours,
 * overage rates, normal and discounted prices, and a state. Jackson maps each field from its JSON
 * key. Beside plain accessors, display helpers turn missing or non-positive amounts, or empty
 * overage strings, into a slash that a caller can show as-is. getOverKmValue parses the kilometre
 * overage into a number. PriceDescription and PriceUrl are read from JSON but have no accessor.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBOrderPrice implements Serializable {

	private static final long serialVersionUID = -1522649104682466069L;
	@JsonProperty("ID")
	long ID;
	@JsonProperty("OrderTypeNo")
	String OrderTypeNo;
	@JsonProperty("OrderCarTypeNo")
	String OrderCarTypeNo;
	@JsonProperty("CarName")
	String CarName;
	@JsonProperty("TypeName")
	String TypeName;
	@JsonProperty("UseKM")
	Double UseKM;
	@JsonProperty("UseHour")
	Double UseHour;  
	@JsonProperty("PriceDescription")
	String PriceDescription;
	@JsonProperty("OverKM")
	String OverKM;
	@JsonProperty("OverHour")
	String OverHour;
	@JsonProperty("PriceUrl")
	String PriceUrl;
	@JsonProperty("NormalPrice")
	Double NormalPrice;
	@JsonProperty("DiscountPrice")
	Double DiscountPrice;
	@JsonProperty("State")
	int State;
	@JsonProperty("CreateTime")
	String CreateTime;
	@JsonProperty("success")
	boolean success;
	@JsonProperty("message")
	String message;

	public long getID() {
		return ID;
	}

	public void setID(long iD) {
		ID = iD;
	}

	public String getOrderTypeNo() {
		return OrderTypeNo;
	}

	/**
	 * Despite its name, this stores its argument in OrderTypeNo; no setter carries that field's
	 * own name.
	 */
	public void setCarNo(String orderTypeNo) {
		OrderTypeNo = orderTypeNo;
	}

	public String getOrderCarTypeNo() {
		return OrderCarTypeNo;
	}

	public void setOrderCarTypeNo(String orderCarTypeNo) {
		this.OrderCarTypeNo = orderCarTypeNo;
	}

	public Double getUseKM() {
		return UseKM;
	}

	/**
	 * Null, zero and negative values all print as "/". Otherwise Double.toString is used, so 12.0
	 * prints as "12.0", not "12".
	 */
	public String getUseKMStr() {
		return UseKM == null || UseKM <= 0 ? "/" : UseKM.toString();
	}
	
	public void setUseKM(Double useKm) {
		this.UseKM = useKm;
	}

	public Double getUseHour() {
		return UseHour;
	}
	
	/**
	 * Same rule as getUseKMStr: null or 0.0 gives "/", and 3.5 gives "3.5".
	 */
	public String getUseHourStr() {
		return UseHour == null || UseHour <= 0 ? "/" : UseHour.toString();
	}

	public void setUseHour(Double useHour) {
		this.UseHour = useHour;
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
	
	public Double getNormalPrice() {
		return NormalPrice;
	}
	
	public void setNormalPrice(Double Price) {
		NormalPrice = Price;
	}
	
	public Double getDiscountPrice() {
		return DiscountPrice;
	}
	
	public void setDiscountPrice(Double DPrice) {
		DiscountPrice = DPrice;
	}
	
	public int getState() {
		return State;
	}
	
	public void setState(int state) {
		State = state;
	}
	
	public String getCarName() {
		return CarName;
	}
	
	public void setCarName(String carName) {
		CarName = carName;
	}

	public String getTypeName() {
		return TypeName;
	}
	
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
	
	public String getmessage() {
		return message;
	}
	
	public void setmessage(String msg) {
		message = msg;
	}
	
	public String getOverKM() {
		// Only the empty string becomes "/"; a null OverKM is returned as null.
		return ("".equals(OverKM) ? "/" : OverKM);
	}
	
	/**
	 * Returns 0 when OverKM is null, empty or not a number, because the parse failure is caught
	 * and dropped; for "1.5" it returns 1.5.
	 */
	public double getOverKmValue() {
		double kmValue = 0;
		if (OverKM != "") {
			try {
				kmValue = Double.parseDouble(OverKM);
			} catch (Exception e) {
				
			}
		}
		return kmValue;
	}

	public void setOverKM(String overKm) {
		OverKM = overKm;
	}
	
	/**
	 * Like getOverKM, only "" maps to "/", and null passes through unchanged.
	 */
	public String getOverHour() {
		return ("".equals(OverHour) ? "/" : OverHour);
	}
	
	public void setOverHour(String overHour) {
		OverHour = overHour;
	}
}
