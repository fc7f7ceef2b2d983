/*
 * Shows one order's details, with driver, car, price and status, and lets the user cancel it, call
 * the driver or open an evaluation screen. onCreate binds the views and buttons, takes the order
 * id from the intent extra "ID" or from the application object, and starts GetOrderDetailTask.
 * That task posts a SOAP request built from a class-path XML template, parses the reply into an
 * MBOrderDetail and fills the form on the UI thread. CancelOrderTask posts a cancel request and,
 * if it succeeds, starts a new detail fetch so the status and buttons refresh. The tasks share
 * mID, mPhonenum, detailResult and progressDialog with the activity: they write them on background
 * threads and read them in onPostExecute.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class OrderDetailActivity extends Activity {

	/**
	 * Holds the most recent detail fetch. onNewIntent replaces it with a new task without
	 * cancelling the old one.
	 */
	private GetOrderDetailTask mTask=null;
	/**
	 * Set by getOrderDetail on the background thread only after an HTTP 200 reply, then read in
	 * onPostExecute. A failed request leaves the previous value in place.
	 */
	private MBOrderDetail detailResult;
	/**
	 * Order id placed into both SOAP templates, as $ID for the detail request and $id for the
	 * cancel request.
	 */
	private String mID;
	private Button mbtnCancelOrder,mbtnReturn,mBtnTelDriver,mBtnServiceEvaluate;
	private TextView mEdtgetonAddress;
	private EditText mEdtdestAddress;
	private EditText mDriverName;
	private EditText mDriverPhone;
	private EditText mCarType;
	private EditText mFinalPrice;
	private EditText mOrderState;
	private EditText mEdtgetonDate,mPlatNo;
	/**
	 * Filled from the application object at click time, just before CancelOrderTask starts, and
	 * substituted for $phone.
	 */
	private String mPhonenum;
	/**
	 * Created when cancel is clicked and dismissed in CancelOrderTask.onPostExecute.
	 */
	private ProgressDialog  progressDialog  = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);

		// Set up the action bar.
		final ActionBar actionBar = getActionBar();
		// getActionBar returns null when the theme has no action bar. In that case the custom
		// title and its top button are skipped.
		if (actionBar != null) {
			MainActivity.setCustomActionBar(this, actionBar,
   				 R.layout.action_bar_custom);
			 View actionBarView = actionBar.getCustomView();
			 TextView tv = (TextView) actionBarView.findViewById(R.id.tv_actionbar_title);
			 tv.setText("定单详情");
			 Button btn = (Button) actionBarView.findViewById(R.id.btn_actionbar_confirm);
			 // The top button starts OrderListActivity instead of finishing this screen.
			 btn.setOnClickListener(l_return);
		}
		
		mEdtgetonAddress = (TextView) findViewById(R.id.tv_getonAddress);
		mEdtdestAddress =(EditText) findViewById(R.id.edt_destaddress);
		mEdtgetonDate = (EditText) findViewById(R.id.edt_orderdetail_getondate);
		mDriverName = (EditText) findViewById(R.id.edt_drivername);
		mDriverPhone =(EditText) findViewById(R.id.edt_detail_drivermobile);
		mFinalPrice =(EditText) findViewById(R.id.edt_finalprice);
		mOrderState = (EditText) findViewById(R.id.edt_ordertype);
	    mPlatNo = (EditText) findViewById(R.id.edt_platno);
	    mCarType = (EditText) findViewById(R.id.edt_orderdetail_cartype);
	    
	    mBtnTelDriver = (Button) findViewById(R.id.btn_orderdetail_phone);
	    mBtnTelDriver.setOnClickListener(l_telDriver);
	    mBtnServiceEvaluate = (Button) findViewById(R.id.btn_orderdetail_serviceevaluate);
	    mBtnServiceEvaluate.setOnClickListener(l_serviceEvaluate);
	    // Evaluate and cancel start disabled. Only GetOrderDetailTask.onPostExecute enables them,
	    // depending on the order state.
	    mBtnServiceEvaluate.setEnabled(false);
	    mID = this.getIntent().getStringExtra("ID");
	    // Without an "ID" extra, the order id kept by the application object is used.
	    if (mID == null)
	    	mID = MBCOrderApplication.getInstance().getOrderId();
	    mbtnCancelOrder = (Button) findViewById(R.id.btn_cancelorder);
	    mbtnCancelOrder.setOnClickListener(l_cancelOrder);
	    mbtnCancelOrder.setEnabled(false);
	    mbtnReturn = (Button) findViewById(R.id.btn_invoice_submit);
	    // The bottom button returns to the caller with RESULT_OK and the extra "result" set to
	    // "0".
	    mbtnReturn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 //先设置intent返回值为0，再finish，回到上一个activity
			    Intent resultIntent = new Intent();
		        resultIntent.putExtra("result", "0");  
		        setResult(RESULT_OK, resultIntent);
				finish();
			}
	    	
	    });
	    mTask = new GetOrderDetailTask();
	    // execute returns at once. The fields are filled later in
	    // GetOrderDetailTask.onPostExecute.
	    mTask.execute((Void) null);

	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{		
		// When an existing instance receives a new intent, only that intent's "ID" extra is used.
		// Unlike onCreate, there is no fallback to the application's stored order id.
		mID = intent.getStringExtra("ID");
		mTask = new GetOrderDetailTask();
	    mTask.execute((Void) null);
	}
	View.OnClickListener l_serviceEvaluate = new View.OnClickListener(){
		@Override
        public void onClick(View v) {
			Intent intent = new Intent(OrderDetailActivity.this, ServiceEvaluateActivity.class);
			// The order id is passed under the key "orderid".
			intent.putExtra("orderid", mID);
        	startActivity(intent);
        }	
    };
    View.OnClickListener l_return = new View.OnClickListener(){
		@Override
        public void onClick(View v) {
			 Intent intent = new Intent(OrderDetailActivity.this, OrderListActivity.class);
			 // FLAG_ACTIVITY_NEW_TASK lets the list screen start in a new task, or be brought to
			 // the front in an existing one.
			 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       	     startActivity(intent);
        }	
    };
	View.OnClickListener l_telDriver = new View.OnClickListener(){
		@Override
        public void onClick(View v) {
			String mobilenumber = mDriverPhone.getText().toString();
			// Dials only when the driver phone field holds text. ACTION_CALL places the call
			// directly and requires the CALL_PHONE permission.
			if (mobilenumber.length()>0){
				Intent intent = new Intent(  
					    Intent.ACTION_CALL,  
					    Uri.parse("tel:" + mobilenumber));  
			        startActivity(intent); 
			}
        }	
    };
    
	View.OnClickListener l_cancelOrder = new View.OnClickListener(){
		@Override
        public void onClick(View v) {
			mPhonenum = MBCOrderApplication.getInstance().getMobile();
			CancelOrderTask mTask = new CancelOrderTask();
			mTask.execute((Void) null);
			// The dialog blocks the screen until onPostExecute cancels it, whether or not the
			// cancel succeeds.
			progressDialog = ProgressDialog.show(OrderDetailActivity.this, "请稍等", "订单取消中");
        }	
    };
	
	public class CancelOrderTask extends AsyncTask<Void, Void, Boolean> {
		  @Override
	        protected Boolean doInBackground(Void... params) {
	            return cancelOrder();
	        }
		  
		  public boolean cancelOrder()
		  {
			  // Stays true only if the reply is HTTP 200 and its CancelOrderResult text is exactly
			  // "OK". Any exception also yields false.
			  boolean retb = true;
			  // Each placeholder is replaced by an HTML-escaped value, so characters such as & or
			  // < in the id or phone keep the SOAP XML well formed.
			  InputStream inStream = OrderDetailActivity.class.getClassLoader().getResourceAsStream("CancelOrder.xml");
			    byte[] data;
				try {
					data = StreamTool.readInputStream(inStream);
					String xml = new String(data);
					String soap= xml.replace("$id", TextUtils.htmlEncode(mID.toString()));
					soap = soap.replace("$phone", TextUtils.htmlEncode(mPhonenum));
					String path = "http://www.orderservice.example:8088/OrderService.asmx";
					data = soap.getBytes();
					//use HttpURLConnection
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Only the connect timeout is set, to 5000 ms. Reading the reply has no
					// timeout set here.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
					// The length is taken from the bytes about to be written, not from the String
					// length, so it matches the body even for multi-byte characters.
					conn.setRequestProperty("Content-Length",String.valueOf(data.length));
					OutputStream outStream = conn.getOutputStream();
					outStream.write(data);
					outStream.flush();
					outStream.close();
				
					if (conn.getResponseCode()==200) { 
						InputStream responseStream = conn.getInputStream();
						// The reply text is taken through RegisterActivity.parseXML with the
						// element name CancelOrderResult, then compared with "OK".
						String ret=RegisterActivity.parseXML(responseStream,"CancelOrderResult");
						responseStream.close();
						conn.disconnect();
						if (!ret.equals("OK"))
							retb = false;
					} else {
						retb = false;
					}   			 
				} catch (Exception e) {
					e.printStackTrace();
					retb = false;
				}
				return retb;
			  
		  }
		  
		  @Override
	        protected void onPostExecute(final Boolean  retb) {
			  // The dialog is always dismissed. A failed cancel shows no message and leaves the
			  // form as it was.
			  progressDialog.cancel();
			  if (retb) {
				    // A successful cancel triggers a fresh detail fetch, so the new state text and
				    // button states come from the server.
				    GetOrderDetailTask task = new GetOrderDetailTask();
				    task.execute((Void) null);
				}
		  }
		  
		  @Override
	        protected void onCancelled() {
	        }
	}
	
    public class GetOrderDetailTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return getOrderDetail();
        }
        
        public boolean getOrderDetail()
        {
        	// Same request pattern as cancelOrder, but this template's placeholder is the
        	// upper-case $ID.
        	InputStream inStream = OrderDetailActivity.class.getClassLoader().getResourceAsStream("GetOrderdetail.xml");
            byte[] data;
			try {
				data = StreamTool.readInputStream(inStream);
				String xml = new String(data);
				String soap= xml.replace("$ID", TextUtils.htmlEncode(mID));
	            String path = "http://www.orderservice.example:8088/OrderService.asmx";
				data = soap.getBytes();
	            //use HttpURLConnection
	            URL url = new URL(path);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setConnectTimeout(5000);
	            conn.setRequestMethod("POST");
	            conn.setDoOutput(true);
	            conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
	            conn.setRequestProperty("Content-Length",String.valueOf(data.length));
	            OutputStream outStream = conn.getOutputStream();
	            outStream.write(data);
	            outStream.flush();
	            outStream.close();
	            
		        // Returns false for any status other than 200. A 200 reply returns true even when
		        // parseToDetail finds no order and yields null.
		        if (conn.getResponseCode()==200) { 
		            	InputStream responseStream = conn.getInputStream();
		            	// The parsed order replaces the shared field before onPostExecute reads
		            	// it.
		            	detailResult = parseToDetail(responseStream,"getorderbyidresult");
		            	responseStream.close();
		            	conn.disconnect();
		        } else {
		            	return false;
		        }
		        } catch (Exception e) {
		            e.printStackTrace();   
		            return false;
		        }
                return true;
        }
        
    /**
     * Walks the pull events once, handling only start tags. Each getorderbyidresult tag starts a
     * new MBOrderDetail, so the last one wins. Child tags before the first such tag are ignored,
     * and names are matched case-insensitively.
     */
    public MBOrderDetail parseToDetail(InputStream responseStream, String strresult) throws Exception{
        XmlPullParser parser = Xml.newPullParser(); 
        parser.setInput(responseStream, "UTF-8"); 
        int eventType = parser.getEventType();
        // Stays null if the reply has no getorderbyidresult element, and null is returned.
        MBOrderDetail currentOrder = null;
     
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equalsIgnoreCase("getorderbyidresult")) {
                        currentOrder = new MBOrderDetail();
                    } else if (currentOrder != null) {
                        if (name.equalsIgnoreCase("id")){
                            // nextText reads the element's text and leaves the parser on its
                            // END_TAG. The parser.next call at the end of the loop then moves past
                            // it.
                            currentOrder.setID(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("ordermobile")){
                            currentOrder.setorderMobile(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("cartype")){
                            currentOrder.setcarType(parser.nextText());
                        } 
                        if (name.equalsIgnoreCase("ordertype")){
                            currentOrder.setorderType(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("getondate")){
                            currentOrder.setgetonDate(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("getontime")){
                            currentOrder.setgetonTime(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("getonaddress")){
                            currentOrder.setgetonAddress(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("destonaddress")){
                            currentOrder.setdestOnAddress(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("flightno")){
                            currentOrder.setflightNo(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("orderstatus")){
                            // Non-numeric or empty orderstatus text throws NumberFormatException.
                            // It propagates to getOrderDetail's catch, so the whole fetch fails.
                            currentOrder.setorderStatus(Integer.parseInt(parser.nextText()));
                        }
                        if (name.equalsIgnoreCase("linkman")){
                            currentOrder.setlinkMan(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("linkmobile")){
                            currentOrder.setlinkMobile(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("startprice")){
                            currentOrder.setstartPrice(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("finalprice")){
                            currentOrder.setfinalPrice(parser.nextText());
                        }
                        // The tag names useruield_1 to useruield_5 are matched exactly as written.
                        if (name.equalsIgnoreCase("useruield_1")){
                            currentOrder.setuserField_1(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("useruield_2")){
                            currentOrder.setuserField_2(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("useruield_3")){
                            currentOrder.setuserField_3(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("useruield_4")){
                            currentOrder.setuserField_4(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("useruield_5")){
                            currentOrder.setuserField_5(parser.nextText());
                        }if (name.equalsIgnoreCase("createtime")){
                            currentOrder.setcreateTime(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("driver")){
                            currentOrder.setdriver(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("drivermobile")){
                            currentOrder.setdriverMobile(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("plateno")){
                            currentOrder.setplateNo(parser.nextText());
                        }
                        // This string state, not orderstatus, drives the status text and button
                        // states in onPostExecute.
                        if (name.equalsIgnoreCase("state")){
                            currentOrder.setState(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("cartypename")){
                            currentOrder.setcartypeName(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("ordertypename")){
                            currentOrder.setorderTypeName(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("isevaluate")){
                            currentOrder.setIsEvaluate(parser.nextText());
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
        // If several getorderbyidresult elements appear, only the fields of the last one are
        // returned.
        return currentOrder;
    }
        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
            	// When the fetch succeeded but no order was parsed, nothing is shown and no toast
            	// appears.
            	if (detailResult != null){
            		String phonenum = MBCOrderApplication.getInstance().getMobile();
            		// The order is shown only when its orderMobile equals the mobile number stored
            		// in the application object. Otherwise the failure toast appears.
            		if (detailResult.getorderMobile().equals(phonenum)) {
            			mEdtgetonAddress.setText(detailResult.getgetonAddress());
	                    mEdtgetonDate.setText(detailResult.getgetonDate());
	                    mEdtdestAddress.setText(detailResult.getdestOnAddress());
	                    mDriverName.setText(detailResult.getdriver());
	                    mDriverPhone.setText(detailResult.getdriverMobile());
	                    mCarType.setText(detailResult.getCarTypeName());
	                    // The price is shown as "￥" plus the value, so "58" becomes "￥58". Exactly
	                    // "0" shows the not-settled text instead.
	                    if (!detailResult.getfinalPrice().equals("0")){
	                    	mFinalPrice.setText("￥"+detailResult.getfinalPrice());
	                    }
	                    else
	                    	mFinalPrice.setText("未结算");
	                    mPlatNo.setText(detailResult.getplateNo()); 
	                    // The default is an unknown-state text with cancel disabled. The checks
	                    // below overwrite these for states "1", "2", "-1", "5" and "10".
	                    mOrderState.setText("未知状态");
	                    mbtnCancelOrder.setEnabled(false);
	                    if (detailResult.getState().equals("1")) {
	                    	mOrderState.setText("预订处理中");
	                    	// Only state "1" enables cancel. After a successful cancel and
	                    	// refetch, any other state disables it again.
	                    	mbtnCancelOrder.setEnabled(true);
	                    }
	                    if (detailResult.getState().equals("2"))
	                    	mOrderState.setText("无车可供");
	                    if (detailResult.getState().equals("-1"))
	                    	mOrderState.setText("订单被取消");
	                    if (detailResult.getState().equals("5"))
	                    	mOrderState.setText("预订成功");
	                    // State "10" enables evaluation only when getIsEvaluate is false. Nothing
	                    // in this file disables the button again after that.
	                    if (detailResult.getState().equals("10")) {
	                    	mOrderState.setText("订单完成");
	                    	if (!detailResult.getIsEvaluate())
	                    		mBtnServiceEvaluate.setEnabled(true);
	                    }
            		} else {
            			Toast toast=Toast.makeText(getApplicationContext(), "获取订单信息失败", Toast.LENGTH_SHORT);  
            			toast.show(); 
            		}
            	}
            } else {
            	// A failed fetch (non-200 reply or any exception) only shows a short toast. The
            	// fields keep their previous contents.
            	Toast toast=Toast.makeText(getApplicationContext(), "获取订单信息失败", Toast.LENGTH_SHORT);
            	toast.show();
            }
        }
        @Override
        protected void onCancelled() {
        }
    }
    
}
