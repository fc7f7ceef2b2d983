/*
 * Lists seven fixed Shanghai airport and railway station names and returns the tapped one as the
 * "address" extra. The "type" extra from the launching intent picks the result code, so one screen
 * serves both get-on and get-off address selection.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SelectairportActivity extends Activity {
	ListView Lsvairport;
	List<String> airportList;
	ArrayAdapter<String> airportAdapter;
	private int mRequestCode = -1;
	private int mOTtype = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectairport);
		ActionBar b = getActionBar();
		if(b!=null){
			b.setTitle("选择机场");
			MainActivity.setCustomActionBar(this, b, R.layout.action_bar_displayinfo);
		}
		Lsvairport = (ListView)findViewById(R.id.lsv_selectairport_main);
		airportList = new ArrayList<String>();
		// A missing "type" extra leaves the -1 default.
		mRequestCode = this.getIntent().getIntExtra("type", -1);
		airportList.add("上海虹桥国际机场1号航站楼");
		airportList.add("上海虹桥国际机场2号航站楼");
		airportList.add("上海浦东国际机场2号航站楼");
		airportList.add("上海浦东国际机场1号航站楼");
		airportList.add("上海火车南站");
		airportList.add("上海火车站");
		airportList.add("上海虹桥火车站");
		airportAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked, airportList);
		Lsvairport.setAdapter(airportAdapter);
		Lsvairport.setOnItemClickListener(l_airportclick);
	}
	
	private AdapterView.OnItemClickListener l_airportclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> o, View v, int position, long id) {
			String str_address = (String)(Lsvairport.getItemAtPosition(position));
			Bundle bundle = new Bundle();
			bundle.putString("address", str_address);
			
			// The launching intent is returned with the address added, so its "type" extra goes
			// back too.
			Intent data = SelectairportActivity.this.getIntent();
			data.putExtras(bundle);
			// request type 1 = source address, 2 = destination address
			if(mRequestCode == 1)
				setResult(MBCOrderApplication.TOUCH_GETONADDRESSSELECTED, data);
			else if(mRequestCode == 2) 
				setResult(MBCOrderApplication.TOUCH_GETOFFADDRESSSELECTED, data);
			// For any "type" other than 1 or 2, including -1, no result is set before finishing,
			// so the caller receives Activity.RESULT_CANCELED.
			finish();
		}
	};
	
}
