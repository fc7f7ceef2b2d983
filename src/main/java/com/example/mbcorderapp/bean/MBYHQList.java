/*
 * Wraps a coupon list reply: a success flag, a message and the MbYHQs array, which Jackson maps to
 * MBYHQ objects that getMbYHQs returns.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBYHQList implements Serializable{

	private static final long serialVersionUID = -5259416736683637525L;
	@JsonProperty("success")
	boolean success;
	
	@JsonProperty("message")
	String message;
	
	@JsonProperty("MbYHQs")
	private List<MBYHQ> MbYHQs;
	
	public boolean Success(){
		return this.success;
	}
	
	public List<MBYHQ> getMbYHQs() {
		return this.MbYHQs;
	}
}
