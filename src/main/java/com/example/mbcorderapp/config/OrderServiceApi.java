/*
 * Wraps the order web service's endpoints as static calls that each post form fields and hand the
 * reply to a handler the caller supplies. The endpoint URLs are built from BASE_URL and the
 * OrderService path once, when the class is initialized, so every request shares one host prefix.
 * Each method makes fresh RequestParams, fills in the fields its endpoint expects and posts them
 * through one shared AsyncHttpClient. Results arrive later through the handler's callbacks rather
 * than as a return value. The evaluation call turns its numeric and boolean arguments into strings
 * before sending.
 */
package com.example.mbcorderapp.config;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class OrderServiceApi {
	public static String BASE_URL = "http://www.service-host.example:8088/";
	/**
	 * This is concatenated during class initialization, so assigning BASE_URL afterwards leaves
	 * this URL and every URL below still pointing at the old value.
	 */
	public static String ORDERSERVICE_URL = BASE_URL+"OrderService.asmx/";
	public static String GET_ORDERCARList=ORDERSERVICE_URL+"GetOrderCarList_Json";
	public static String GET_ORDERPRICEList=ORDERSERVICE_URL+"GetOrderPrice_Json";
	
	public static String GET_ORDERTYPEList=ORDERSERVICE_URL+"GetOrderTypeList_Json";
	public static String CREATE_ORDERURL=ORDERSERVICE_URL+"CreateOrder_JSON";
	public static String GET_ORDERCARListBYTYPE=ORDERSERVICE_URL+"GetOrderCarListByOrdertype_Json";
	public static String GET_ORDERTYPEListBYCAR=ORDERSERVICE_URL+"GetOrderTypeLisByCar_Json";
	
	public static String CREATE_USERACTION=ORDERSERVICE_URL+"InsertUserAction_Json";
	public static String CREATE_ORDEREVALUATE=ORDERSERVICE_URL+"CreateOrderEvalate";
	public static String CHECK_ORDEREVALATE = ORDERSERVICE_URL+"CheckHasOrderNoEvaluate";
	/**
	 * A single client is shared by every method here, so any setting changed on it applies to all
	 * order requests.
	 */
	private static AsyncHttpClient mHttpClient = new AsyncHttpClient();

	
	//获得车型
	public static void getOrdercarList(final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		// No fields are added, so the post carries an empty form body. The null first argument
		// means no Android context is attached to the request.
		mHttpClient.post(null, GET_ORDERCARList, params, asyncJsonCallback);		
	}
	//获取报价
	public static void getOrderprice(String ordertype,String cartype,
			final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		params.put("ordertype", ordertype);
		params.put("cartype", cartype);

		mHttpClient.post(null, GET_ORDERPRICEList, params, asyncJsonCallback);
	}
	
	//获取业务类型 
	public static void getOrderTypes(final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		mHttpClient.post(null, GET_ORDERTYPEList, params, asyncJsonCallback);
	}
	
	/**
	 * 下订单操作
	 * @param orderjson
	 * @param asyncJsonCallback
	 */
	public static void CreateOrder(String orderjson,
			final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();

		// The whole order travels as one JSON string under a single form key, and the caller is
		// responsible for serializing it.
		params.put("orderjson", orderjson);

		mHttpClient.post(null, CREATE_ORDERURL, params, asyncJsonCallback);
	}
	
	public static void getOrderTypeByCar(String cartypeNo,
			final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		params.put("cartype", cartypeNo);
		mHttpClient.post(null, GET_ORDERTYPEListBYCAR, params, asyncJsonCallback);	
	}
	
	public static void getOrdercarByType(String ordertypeNo,
			final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		params.put("ordertype", ordertypeNo);
		mHttpClient.post(null, GET_ORDERCARListBYTYPE, params, asyncJsonCallback);	
	}
	
	public static void createUserAction(String actionJson,
			final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		params.put("json", actionJson);
		mHttpClient.post(null, CREATE_USERACTION, params, asyncJsonCallback);	
	}
	
	public static void createOrderEvaluate(long orderid,int carinfo,
			int driverservice,int jsservice,boolean nextuse,String remark,
			final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		// Each value is sent in its string form. For example, orderid 42 becomes "42", carinfo 5
		// becomes "5" and nextuse true becomes "true".
		params.put("orderid", Long.toString(orderid));
		params.put("carinfo", Integer.toString(carinfo));
		params.put("driverservice", Integer.toString(driverservice));
		params.put("jsservice", Integer.toString(jsservice));
		params.put("nextuse", Boolean.toString(nextuse));
		params.put("remark", remark);
		mHttpClient.post(null, CREATE_ORDEREVALUATE, params, asyncJsonCallback);	
	}
	
	public static void checkOrderEvaluate(String ordermobile,
			final AsyncHttpResponseHandler asyncJsonCallback){
		RequestParams params =new RequestParams();
		params.put("ordermobile", ordermobile);
		mHttpClient.post(null, CHECK_ORDEREVALATE, params, asyncJsonCallback);	
	}
	
	
	
	
}
