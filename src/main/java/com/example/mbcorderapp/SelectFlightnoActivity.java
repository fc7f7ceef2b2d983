/*
 * Collects a flight number typed by the user and returns it to the caller. The custom action-bar
 * confirm button hides the keyboard, puts the text under "flightno" on the starting intent and
 * finishes with TOUCH_FLIGHTNOSELECTED.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SelectFlightnoActivity extends Activity {

	private String mFlightNo;
	private EditText mInputFlightNo;

	View.OnClickListener l_perform=new View.OnClickListener() {  

		@Override  
		public void onClick(View v) {  
			performFlightNo(v);
		}  
	}; 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_flightno);
		mInputFlightNo = (EditText) findViewById(R.id.edt_selectfilghtno_flightno);


		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("输入飞机航班号");

			MainActivity.setCustomActionBar(this, actionBar,
					R.layout.action_bar_custom);

			Button btn_confirm = (Button) actionBar.getCustomView()
					.findViewById(R.id.btn_actionbar_confirm);
			btn_confirm.setOnClickListener(l_perform);
			btn_confirm.setText("确定");


			TextView tv = (TextView) actionBar.getCustomView().findViewById(
					R.id.tv_actionbar_title);
			tv.setText("航班信息");
		}	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	/**
	 * Unlike the address screen, menu items here do not confirm; they fall through to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	/**
	 * v is the clicked button, and its window token picks the window whose keyboard is hidden.
	 * Empty input is still returned, as an empty string.
	 */
	private void performFlightNo(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		mFlightNo=mInputFlightNo.getText().toString();
		Bundle bundle=new Bundle();
		bundle.putString("flightno", mFlightNo);
		Intent intent=getIntent();
		intent.putExtras(bundle);
		setResult(MBCOrderApplication.TOUCH_FLIGHTNOSELECTED,intent);
		finish();
	}
}
