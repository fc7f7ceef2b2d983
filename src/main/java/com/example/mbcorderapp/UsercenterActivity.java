/*
 * Personal center screen. Without a stored mobile number it opens LoginActivity and finishes
 * before wiring anything. With a number, it requests the profile through UserServiceApi, and when
 * the JSON reply maps to a successful MBOrderuser it greets the user by real name and sex in the
 * title. The rows open the order list, invoice, address and profile-edit screens. The exit button
 * clears login and order state, finishes tracked activities and opens login, and the action bar's
 * confirm button acts as back.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mbcorderapp.bean.MBOrderuser;
import com.example.mbcorderapp.config.UserServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class UsercenterActivity extends Activity {
	private TextView tv_title;
	private String mPhonenum;
	private MBOrderuser morderuser;
	private RelativeLayout mRlMyorder;
	private RelativeLayout mRlInvoice;
	private RelativeLayout mRlAddress;
	private RelativeLayout mRlfw;
	private RelativeLayout mRlmodify;
	private Button mExit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carleasing_user);
		ActionBar act = getActionBar();
		if(act != null)
		{
			MainActivity.setCustomActionBar(this, act, R.layout.action_bar_custom);
			Button btn_confirm = (Button)act.getCustomView().findViewById(R.id.btn_actionbar_confirm);
			btn_confirm.setOnClickListener(new View.OnClickListener()
	        {
	        	@Override
	        	public void onClick(View v){
	        		onBackPressed();
	        	}
	        });
		}
		tv_title = (TextView)findViewById(R.id.tv_usercent_welcometitle);
		
		mPhonenum = MBCOrderApplication.getInstance().getMobile();
		// isEmpty needs getMobile to return a non-null value. Returning here skips all the view
		// setup below, so no listeners are attached on this path.
		if(mPhonenum.isEmpty()){
			Intent intent = new Intent(this,LoginActivity.class);
			this.startActivity(intent);
			this.finish();
			return;
		}
		// The request is sent before the row listeners are wired, and the greeting is filled in
		// later by getPersonBack when the reply arrives.
		UserServiceApi.getPersonInfo(mPhonenum, getPersonBack);
		
		mRlMyorder = (RelativeLayout)findViewById(R.id.rl_usercenter_myorder);
		mRlMyorder.setOnClickListener(l_onMyorderclik);
		
		mRlInvoice = (RelativeLayout)findViewById(R.id.rl_usercenter_invoice);
		mRlInvoice.setOnClickListener(l_onInvoiceClk);
		
		mRlAddress = (RelativeLayout)findViewById(R.id.rl_usercenter_address);
		mRlAddress.setOnClickListener(l_onAddressClk);
		
		mRlmodify = (RelativeLayout)findViewById(R.id.rl_usercenter_modify);
		mRlmodify.setOnClickListener(l_onModifyClk);
		
		mExit = (Button)findViewById(R.id.btn_usercent_exit);
		mExit.setOnClickListener(l_exitClick);
	}
	
	//退出登录
	View.OnClickListener l_exitClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Stored login and order info are cleared and activities finished before the login
			// screen is started at the end.
			MBCOrderApplication.ClearUserLogin(UsercenterActivity.this);
			//清空订单信息
			MBCOrderApplication.getInstance().clearOrderInfo();	
			
			UsercenterActivity.this.finish();
			MBCOrderApplication.getInstance().clearAllActivity();
			
			Intent intent = new Intent(UsercenterActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	};
	
	//我的订单界面跳转
	View.OnClickListener l_onMyorderclik = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UsercenterActivity.this, OrderListActivity.class);
			startActivity(intent);
		}
	};
	//发票界面跳转
	View.OnClickListener l_onInvoiceClk = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UsercenterActivity.this, InvoiceActivity.class);
			startActivity(intent);
		}
	};
	//常用地址界面跳转
	View.OnClickListener l_onAddressClk = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UsercenterActivity.this, UserAddressActivity.class);
			startActivity(intent);		}
	};
	//个人资料界面跳转
	View.OnClickListener l_onModifyClk = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UsercenterActivity.this, ModifyPersoninfoActivity.class);
			startActivity(intent);		}
	};
	AsyncHttpResponseHandler getPersonBack = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(String content) {
			ObjectMapper mapper = new ObjectMapper();  
			try {
					// readValue throws on malformed JSON or on content that does not map to
					// MBOrderuser. Each case is only logged and leaves the title unchanged.
					morderuser=mapper.readValue(content, MBOrderuser.class);
					
					// A reply that parses but reports failure opens LoginActivity without
					// finishing this screen.
					if(morderuser.Success()){
						// The greeting is the real name followed directly by the sex value, with
						// no separator, then the fixed suffix. For example, a real name "Li" and
						// sex "先生" give "Li先生,您好".
						tv_title.setText(morderuser.getRealName()+morderuser.getSex()+",您好");
					}else{
						Intent tent = new Intent(UsercenterActivity.this, LoginActivity.class);
						UsercenterActivity.this.startActivity(tent);
					}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
}
