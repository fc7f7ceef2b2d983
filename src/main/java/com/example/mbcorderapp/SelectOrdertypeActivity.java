/*
 * Shows order types fetched from the server and hands the tapped one back to the caller. onCreate
 * starts an asynchronous request, for all order types or for the car number in the "carno" extra.
 * The shared callback parses the JSON reply and only then installs the list's adapter. A tap packs
 * the chosen MBOrderType into the launching intent and finishes with a custom result code.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mbcorderapp.bean.MBOrderType;
import com.example.mbcorderapp.bean.MBOrderTypeList;
import com.example.mbcorderapp.config.OrderServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Lets the user pick an order type and returns it with result code
 * MBCOrderApplication.TOUCH_ORDERTYPESELECTED.
 */
public class SelectOrdertypeActivity extends Activity {

	ListView selectOrderType;
	ArrayAdapter<MBOrderType> ordertypeAdapter;
	MBOrderTypeList detailList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar b = getActionBar();
		if(b != null){
			b.setTitle("定单用途");
			MainActivity.setCustomActionBar(this, b, R.layout.action_bar_displayinfo);
			TextView title = (TextView)b.getCustomView().findViewById(R.id.tv_actionbar_title);
			title.setText("定单用途");
		}
		
		
		setContentView(R.layout.activity_select_ordertype);

		selectOrderType = (ListView)findViewById(R.id.lsv_selectordertype_ordertype);
		
		
		// load order types (filtered by car when given); the adapter is set in the callback
		
		String cartypeNo;
		// With a "carno" extra only that car's order types are requested, otherwise all of them;
		// both requests share one callback.
		if (this.getIntent().hasExtra("carno")){
			cartypeNo = this.getIntent().getStringExtra("carno");
			OrderServiceApi.getOrderTypeByCar(cartypeNo, asyncJsonCallback);			
		}else{
			OrderServiceApi.getOrderTypes(asyncJsonCallback);
		}
		
		// The listener is attached before any adapter exists, so the list stays empty until a
		// successful reply arrives.
		selectOrderType.setOnItemClickListener(l_ordertypeclick);
				
	}
	
	AsyncHttpResponseHandler asyncJsonCallback = new AsyncHttpResponseHandler(){
		public void onStart() {
			Log.i("MBC", "Start");
		}
		public void onSuccess(String content) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				// On a JSON parse or mapping error only the stack trace is printed and no adapter
				// is set; a false Success() just logs the server message.
				detailList = mapper.readValue(content, MBOrderTypeList.class);
				if (detailList.Success()){
					// ArrayAdapter shows each MBOrderType through its toString().
					ordertypeAdapter = new ArrayAdapter<MBOrderType>(SelectOrdertypeActivity.this, android.R.layout.simple_list_item_1, detailList.getOrderTypes());
					selectOrderType.setAdapter(ordertypeAdapter);
				}else{
					Log.e("MBCGetOrderTypeError", detailList.getmessage());
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		public void onFailure(Throwable error) {
			Log.i("TAGs", error.toString());
		}
		public void onFinish() {}
	};

	private AdapterView.OnItemClickListener l_ordertypeclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> o, View v, int position, long id) {
			MBOrderType ordertype = (MBOrderType)(selectOrderType.getItemAtPosition(position));
			Bundle bundle = new Bundle();
			// The type goes back twice: as its display string under "ordertype" and as the
			// Serializable object under "MBORDERTYPE".
			bundle.putString("ordertype", ordertype.toString());
			bundle.putSerializable("MBORDERTYPE", ordertype);
			
			// The launching intent is reused as the result, so extras the caller sent, such as
			// "carno", come back with the selection.
			Intent data = SelectOrdertypeActivity.this.getIntent();
			data.putExtras(bundle);
			setResult(MBCOrderApplication.TOUCH_ORDERTYPESELECTED, data);
			finish();
		}
	};
}
