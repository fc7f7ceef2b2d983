/*
 * Holds one saved address as plain String fields: an ID, a mobile phone, an address identifier,
 * the real address, a remark, one extra field and a creation time. Each field has a getter
 * starting with a capital "Get" and a setter, with no checks, so a field reads null until it is
 * set.
 */
package com.example.mbcorderapp;

public class MBUsefulAddress {
	
	private String mID;	
	public String GetID() { 
		return mID; 
		} 
	public void setID(String value) { 
		this.mID = value; 
		}
	
	private String mMobilePhone;
	public String GetMobilePhone() { 
		return mMobilePhone; 
		} 
	public void setMobilePhone(String value) { 
		this.mMobilePhone = value; 
		}	
	
	private String mAddressIden;
	public String GetAddressIden() { 
		return mAddressIden; 
		} 
	public void setAddressIden(String value) { 
		this.mAddressIden = value; 
		}
	
	private String mRealAddress;
	public String GetRealAddress() { 
		return mRealAddress; 
		} 
	public void setRealAddress(String value) { 
		this.mRealAddress = value; 
		}
		
	private String mRemark;
	public String GetRemark() { 
		return mRemark; 
		} 
	public void setRemark(String value) { 
		this.mRemark = value; 
		}
	
	private String mUse_Field1;	
	public String GetUseField1() { 
		return mUse_Field1; 
		} 
	public void setUseField1(String value) { 
		this.mUse_Field1 = value; 
		}
	
	private String mCreateTime;	
	public String GetCreateTime() { 
		return mCreateTime; 
		} 
	public void setCreateTime(String value) { 
		this.mCreateTime = value; 
		}
	
}
