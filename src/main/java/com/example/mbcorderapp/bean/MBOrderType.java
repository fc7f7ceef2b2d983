/*
 * Represents one order type: number, name, remark, image, system number, category and search key,
 * mapped by Jackson through the @JsonProperty names. Most fields have both a getter and a setter.
 * CategoryName and SearchKey are read-only, and RecommandIndex and CategoryType, declared at the
 * end, have no accessors. toString returns the type name, so anything that renders an instance
 * through toString shows that name.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBOrderType implements Serializable {
	public MBOrderType() {

	}

	/**
	 * Public constant string for callers to use as a key; nothing in this class reads it.
	 */
	public final static String KEY = "MBORDERTYPE";

	private static final long serialVersionUID = -1211883208311376564L;

	@JsonProperty("success")
	boolean success;

	@JsonProperty("message")
	String message;

	@JsonProperty("TypeNo")
	String TypeNo;

	@JsonProperty("TypeName")
	String TypeName;

	@JsonProperty("TypeRemark")
	String TypeRemark;

	@JsonProperty("TypeImage")
	String TypeImage;

	@JsonProperty("s_user_field_1")
	String s_user_field_1;

	@JsonProperty("i_user_feild_1")
	int i_user_feild_1;

	@JsonProperty("SystemNo")
	String SystemNo;
	
	@JsonProperty("CategoryName")
	String   CategoryName ;
	
	@JsonProperty("SearchKey")
	String   SearchKey ;
	

	public void setTypeNo(String typeNo) {
		TypeNo = typeNo;
	}

	public String getTypeNo() {
		return TypeNo;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeRemark(String typeRemark) {
		TypeRemark = typeRemark;
	}

	public String getTypeRemark() {
		return TypeRemark;
	}

	public void setTypeImage(String typeImage) {
		TypeImage = typeImage;
	}

	public String getTypeImage() {
		return TypeImage;
	}

	public void sets_user_field_1(String suserfield1) {
		this.s_user_field_1 = suserfield1;
	}

	public String gets_user_field_1() {
		return s_user_field_1;
	}

	public void seti_user_feild_1(int iuserfeild1) {
		this.i_user_feild_1 = iuserfeild1;
	}

	public int geti_user_feild_1() {
		return i_user_feild_1;
	}

	public void setSystemNo(String systemNo) {
		this.SystemNo = systemNo;
	}

	public String getSystemNo() {
		return SystemNo;
	}

	/**
	 * Returns null, not the text "null", when TypeName was never set.
	 */
	@Override
	public String toString() {
		return this.TypeName;
	}
	
	public String getCategoryname() {
		return CategoryName;
	}
	
	public String getSearchKey() {
		return SearchKey;
	}
	
	/**
	 * This field and CategoryType below are filled from JSON only; no accessor reads them.
	 */
	@JsonProperty("RecommandIndex")
	int RecommandIndex ;
	
	@JsonProperty("CategoryType")
	int CategoryType ;


}
