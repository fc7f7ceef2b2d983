/*
 * Wraps a reply holding a success flag, a message and the OrderTypes array, which Jackson turns
 * into a list of MBOrderType objects. The getter and setter pass the same list reference in and
 * out, so a caller's changes to that list show here.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBOrderTypeList implements Serializable {
	public MBOrderTypeList() {

	}

	private static final long serialVersionUID = 7051455224659912789L;
	@JsonProperty("success")
	boolean success;

	@JsonProperty("message")
	String message;

	@JsonProperty("OrderTypes")
	private List<MBOrderType> OrderTypes;

	/**
	 * @return the orderTypes
	 */
	public List<MBOrderType> getOrderTypes() {
		return OrderTypes;
	}

	/**
	 * @param orderTypes
	 *            the orderTypes to set
	 */
	public void setOrderTypes(List<MBOrderType> orderTypes) {
		OrderTypes = orderTypes;
	}

	public boolean Success() {
		return this.success;
	}

	public void setsuccess(boolean msuccess) {
		success = msuccess;
	}

	public String getmessage() {
		return message;
	}

	public void setmessage(String msg) {
		message = msg;
	}
}
