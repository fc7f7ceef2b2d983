/*
 * Carries invoice details: the title, the content, and the receiver's name, phone, address and
 * postcode. Jackson fills each field from, or writes it to, the JSON key named in its
 * @JsonProperty. ID and the invoice and receiver fields have setters, so a caller can fill an
 * instance in before it is serialized. The success, message, phoneNum and CreateTime fields come
 * only from parsed JSON, and of these only success and message have getters.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBInvoiceInfo implements Serializable {
	public MBInvoiceInfo() {
		
	}
	
	/**
	 * Public constant string for callers to use as a key; nothing in this class reads it.
	 */
	public final static String KEY = "MBInvoiceInfo";

	private static final long serialVersionUID = 8385211878794699539L;
	@JsonProperty("success")
	boolean success;
	
	@JsonProperty("ID")
	String ID;
	
	@JsonProperty("InvoiceTitle")
	String InvoiceTitle;
	
	@JsonProperty("InvoiceContent")
	String InvoiceContent;
	
	@JsonProperty("ReceiveName")
	String ReceiveName;
	
	@JsonProperty("ReceivePhone")
	String ReceivePhone;
	
	@JsonProperty("ReceiveAddress")
	String ReceiveAddress;
	
	@JsonProperty("ReceivePostCode")
	String ReceivePostCode;
	
	@JsonProperty("phoneNum")
	String phoneNum;
		
	@JsonProperty("message")
	String message;
	
	@JsonProperty("CreateTime")
	String CreateTime;
	


	
	public boolean Success(){
		return this.success;
	}

	public String getInvoiceTitle() {
		return InvoiceTitle;
	}

	public String getInvoiceContent() {
		return InvoiceContent;
	}

	public String getReceiveName() {
		return ReceiveName;
	}

	public String getReceivePhone() {
		return ReceivePhone;
	}
	
	public String getReceiveAddress() {
		return ReceiveAddress;
	}
	
	public String getReceivePostCode() {
		return ReceivePostCode;
	}
	
	public void setInvoiceTitle(String invoiceTitle) {
		this.InvoiceTitle  = invoiceTitle;
	}
	
	public void setInvoiceContent(String invoiceContent) {
		this.InvoiceContent = invoiceContent;
	}
	
	public void setReceiveName(String receiveName) {
		this.ReceiveName = receiveName;
	}
	
	public void setReceivePhone(String ReceivePhone) {
		this.ReceivePhone = ReceivePhone;
	}
	
	public void setReceiveAddress(String receiveAddress) {
		this.ReceiveAddress = receiveAddress;
	}
	
	public void setReceivePostCode(String ReceivePostCode) {
		this.ReceivePostCode = ReceivePostCode;
	}
	
	public String getID() {
		return ID;
	}
	
	public void setID(String ID) {
		this.ID = ID;
	}
	
	public String getMessage() {
		return this.message;               
	}
}
