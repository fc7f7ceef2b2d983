/*
 * Holds a check reply that Jackson fills from the JSON keys success, message, Result and
 * ResultInfo; the two flags and the message have accessors, and ResultInfo has none.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBCheckResultObj implements Serializable {
	public MBCheckResultObj() {
		
	}

	private static final long serialVersionUID = 2760968642746857524L;
	@JsonProperty("success")
	boolean success;
	@JsonProperty("message")
	String message;
	
	@JsonProperty("Result")
	boolean Result;
	
	@JsonProperty("ResultInfo")
	String ResultInfo;
	
	public boolean Success(){
		return this.success;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean getResult() {
		return Result;		
	}
}
