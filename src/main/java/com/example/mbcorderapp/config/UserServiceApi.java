/*
 * Exposes the user web service as static methods that post form fields and report results through
 * a response handler the caller supplies. The URLs are built from BASE_URL and the UserService
 * path once, at class initialization. Each method creates new RequestParams, adds one phone number
 * or JSON string under the key its endpoint uses, and posts it with the class's single
 * AsyncHttpClient.
 */
package com.example.mbcorderapp.config;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UserServiceApi {
	public static String BASE_URL = "http://www.service-host.example:8088/";
	public static String USERSERVICE_URL = BASE_URL+"UserService.asmx/";
	public static String CHK_PHONEEXITS = USERSERVICE_URL+"IsPhoneNumberExists_Json";
	
	public static String GET_PERSONINFO=USERSERVICE_URL+"GetPersonInfo";
	public static String MOD_PERSONINFO=USERSERVICE_URL+"ModifyPersonInfo";
	
	public static String GET_INVOICEINFO=USERSERVICE_URL+"GetMBInfoByID_JSon";
	public static String UPDATE_INVOICEINFO=USERSERVICE_URL+"UpdateMBInvoiceInfo_Json";
	public static String GET_FORGETPASS = USERSERVICE_URL+"GetForgetPassword";
	public static String GET_MBYHQ = USERSERVICE_URL+"GetHBInfo_Json";
	/**
	 * This client is shared by every method in this class and is a separate instance from the one
	 * in OrderServiceApi.
	 */
	private static AsyncHttpClient mHttpClient = new AsyncHttpClient();

	public static void CheckPhoneExits(String phone,final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		params.put("mobilePhone", phone);
		mHttpClient.post(null, CHK_PHONEEXITS, params, asyncJsonCallback);
	}
	public static void getPersonInfo(String phone,final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		// Form keys differ between endpoints, such as mobilePhone above and phonenum here, so each
		// key must stay exactly as written for its own endpoint.
		params.put("phonenum", phone);
		mHttpClient.post(null, GET_PERSONINFO, params, asyncJsonCallback);
	}
	
	public static void modPersonInfo(String personJson,final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		// The person record is sent as one JSON string under the key json, and the caller does the
		// serialization.
		params.put("json", personJson);
		mHttpClient.post(null, MOD_PERSONINFO, params, asyncJsonCallback);
	}
	
	public static void getInvoiceInfo(String phonenum,final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		params.put("phonum", phonenum);
		mHttpClient.post(null, GET_INVOICEINFO, params, asyncJsonCallback);
		
	}
	
	public static void updateInvoiceInfo(String mobiinfo,final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		params.put("mbiinfo", mobiinfo);
		mHttpClient.post(null, UPDATE_INVOICEINFO, params, asyncJsonCallback);
	}
	
	public static void getForgetPass(String phonenum,final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		params.put("phonenum", phonenum);
		mHttpClient.post(null, GET_FORGETPASS, params, asyncJsonCallback);
	}
	
	public static void getHBInfo(String phonenum,final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		params.put("phonenum", phonenum);
		// This sends the same phonenum field as getForgetPass; only the target URL differs.
		mHttpClient.post(null, GET_MBYHQ, params, asyncJsonCallback);
	}
	
	
}
