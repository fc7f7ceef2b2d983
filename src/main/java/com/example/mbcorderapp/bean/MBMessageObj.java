/*
 * Reads a bare status reply, the JSON keys success and message, into two fields exposed through
 * Success() and getMessage().
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBMessageObj implements Serializable {
	public MBMessageObj() {
		
	}

	private static final long serialVersionUID = 2760968642746857524L;
	@JsonProperty("success")
	boolean success;
	@JsonProperty("message")
	String message;
	
	public boolean Success(){
		return this.success;
	}
	
	public String getMessage() {
		return message;
	}
}
