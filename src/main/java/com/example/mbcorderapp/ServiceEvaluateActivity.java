/*
 * Collects three star ratings for one order and submits them as an evaluation. The order id
 * arrives as a string extra and is parsed once in onCreate. The create button reads the three
 * RatingBars and sends them, with fixed remark and next-use values, through OrderServiceApi. A
 * fresh response handler reports the outcome in a toast, and the action bar's confirm button only
 * acts as Back.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mbcorderapp.config.OrderServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class ServiceEvaluateActivity extends Activity {

	Button mBtnCreate;
	long   morderid;
	
	
	RatingBar 		rBarCarInfo;
	RatingBar 		rBarDriverService;
	RatingBar 		rBarJSService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_evaluate);
		ActionBar b = getActionBar();
		if(b!=null){
			b.show();
			MainActivity.setCustomActionBar(this, b, R.layout.action_bar_custom);
			Button btnOK = (Button)b.getCustomView().findViewById(R.id.btn_actionbar_confirm);
			btnOK.setOnClickListener(l_return);
			TextView title = (TextView)b.getCustomView().findViewById(R.id.tv_actionbar_title);
			title.setText("预订下单");
		}
		
		mBtnCreate = (Button)findViewById(R.id.btn_orderdetail_evaluate);
		mBtnCreate.setOnClickListener(l_create);
		String id = this.getIntent().getStringExtra("orderid");
		// The "orderid" extra must be a decimal long; if it is missing or malformed, parseLong
		// throws and onCreate fails.
		morderid = Long.parseLong(id);
		
		rBarCarInfo = (RatingBar)findViewById(R.id.ratingBar1);
		rBarDriverService = (RatingBar)findViewById(R.id.ratingBar2);
		rBarJSService = (RatingBar)findViewById(R.id.ratingBar3);
	}
	
	
	private final class l_createcallback extends AsyncHttpResponseHandler {
		public void onStart() {
			Log.i("MBC", "Start");
		}
		
		public void onSuccess(String content) {
			// The reply is matched as plain text: "Error" is checked first, so a body containing
			// both words counts as failure, and a body with neither shows no toast.
			if (content.contains("Error")){
		
				Toast toast = Toast.makeText(ServiceEvaluateActivity.this, "系统故障，评价不成功", Toast.LENGTH_LONG);
				toast.show();			
			}else if (content.contains("OK")){
				Toast toast = Toast.makeText(ServiceEvaluateActivity.this, "评价成功", Toast.LENGTH_LONG);
				toast.show();					
			}
		}

		public void onFailure(Throwable error) {
			Log.i("TAGs", error.toString());
		}
		
		public void onFinish() {}
	};
	

	View.OnClickListener l_return = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	View.OnClickListener l_create = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The casts truncate fractional ratings, e.g. 3.5 stars is sent as 3.
			int carinfo = (int) rBarCarInfo.getRating();
			int driverservice = (int) rBarDriverService.getRating();
			int jsservice = (int) rBarJSService.getRating();
			boolean nextuse = false;
			String remark = "测试";
			// Each click creates its own handler, so repeated taps send separate requests, each
			// with its own callback.
			l_createcallback back = new l_createcallback();
			OrderServiceApi.createOrderEvaluate(morderid, carinfo, driverservice, jsservice, nextuse, remark, back);
		}
	};

	
	
}
