/*
 * Shows a list of cars fetched from the order service and hands the one the user picks back to the
 * calling activity. onCreate reads the optional "carfilter" and "ordertype" extras and asks for
 * either the cars of that order type or the full list. The response handler parses the JSON into
 * detaillist, builds one map per car in getData, and installs the adapter. Confirming scans the
 * visible rows for a checked radio button and returns its name and MBOrdercar bean through
 * setResult with CARTYPE_SELECTED.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mbcorderapp.adapter.MyListviewOrdercarAdapter;
import com.example.mbcorderapp.bean.MBOrdercar;
import com.example.mbcorderapp.bean.MBOrdercarList;
import com.example.mbcorderapp.config.OrderServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class OrdercarListActivity extends Activity {

	ListView ordercarList;
	Button btnConfirm;
	Button btnRefresh;							//刷新，暂不用

	/**
	 * Parsed server response, set in the response handler; getData reads it, so getData must only
	 * run after a successful parse.
	 */
	MBOrdercarList detaillist;
	/**
	 * Row data for the adapter; each map carries the display values plus the MBOrdercar bean under
	 * "MBORDERCAR" for the confirm step.
	 */
	ArrayList<Map<String, Object>> mDatas;
	MyListviewOrdercarAdapter orderCarlistAdapter;
	/**
	 * Empty by default, which means no filtering; only a non-empty "carfilter" extra changes it.
	 */
	String mCarFitler = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordercar_list);

		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setTitle("选择您预定的车型.");
			MainActivity.setCustomActionBar(this, bar,
					R.layout.action_bar_custom);
			TextView tvTitle = (TextView) bar.getCustomView().findViewById(
					R.id.tv_actionbar_title);
			tvTitle.setText("选择车型");

			Button ibtnNav = (Button) getActionBar().getCustomView()
					.findViewById(R.id.btn_actionbar_confirm);
			ibtnNav.setText("返回主页");
			ibtnNav.setOnClickListener(l_back);
		}

		ordercarList = (ListView) findViewById(R.id.lsv_selectordercar_ordercar);
		// The selection listener fires when the list's selected item changes, which differs from a
		// touch click on a row.
		ordercarList.setOnItemSelectedListener(l_carlistselected);

		btnConfirm = (Button) findViewById(R.id.btn_ordercar_confirm);
		btnConfirm.setOnClickListener(l_confirm);

		// Get a carlist by orderType's filter
		Intent tent = getIntent();
		if (tent.hasExtra("carfilter")){
			mCarFitler = tent.getStringExtra("carfilter");
		}
		
		if (tent.hasExtra("ordertype")) {
			String orderType = tent.getStringExtra("ordertype");
			OrderServiceApi.getOrdercarByType(orderType, new l_getcarcallback());
		}
		else{
			OrderServiceApi.getOrdercarList(new l_getcarcallback());
		}
	}

	AdapterView.OnItemSelectedListener l_carlistselected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			RadioButton chk = (RadioButton) view
					.findViewById(R.id.oclist_chk_select);
			// Only a newly checked row triggers the reset, so selecting an unchecked row leaves
			// the other rows as they are.
			if (chk.isChecked()) {
				// Uncheck the other radio buttons
				for (int i = 0; i < ordercarList.getChildCount(); i++) {
					LinearLayout layout = (LinearLayout) ordercarList
							.getChildAt(i);
					RadioButton chk_i = (RadioButton) layout
							.findViewById(R.id.oclist_chk_select);
					// Child views cover only the visible rows, so child index i is adapter
					// position first-visible + i; with first visible 5, child 2 is position 7 and
					// keeps its check.
					if (ordercarList.getFirstVisiblePosition() + i != position) {
						chk_i.setChecked(false);
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	public View.OnClickListener l_confirm = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			boolean isselected = false;
			String carName = "";
			
			int i = 0;
			// i is declared outside the loop so its value at the break identifies the checked row
			// for the adapter lookup below.
			for (i = 0; i < ordercarList.getChildCount(); i++) {
				LinearLayout layout = (LinearLayout) ordercarList.getChildAt(i);
				RadioButton chk = (RadioButton) layout
						.findViewById(R.id.oclist_chk_select);
				if (chk.isChecked()) {
					isselected = true;					
					TextView tvcarName = (TextView) layout
							.findViewById(R.id.oclist_tv_carname);
					carName = tvcarName.getText().toString();
					
					break;
				}
			}
			if (isselected) {
				try{
					// Same child-to-position mapping as the selection listener: first visible 3
					// and checked child 1 read adapter item 4.
					Map<String, Object> map = (Map<String, Object>) ordercarList.getItemAtPosition(ordercarList.getFirstVisiblePosition() + i);
					MBOrdercar carclass = (MBOrdercar)map.get("MBORDERCAR");
					
					// Reuses the launching intent, so the caller also gets back the extras it
					// sent, such as "ordertype" and "carfilter".
					Intent intent = getIntent();

					Bundle bundle = new Bundle();
					bundle.putString("carname", carName);
					bundle.putSerializable("MBORDERCAR", carclass);
					intent.putExtras(bundle);
					// Returns a custom result code rather than RESULT_OK; the caller must test for
					// CARTYPE_SELECTED.
					setResult(MBCOrderApplication.CARTYPE_SELECTED, intent);
					finish();
				}catch(Exception e){
					
				}
			}
			else{
				Toast toast = Toast.makeText(v.getContext(), "请选择一个车型",
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	};

	public View.OnClickListener l_back = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private View.OnClickListener l_refresh = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item returns the checked car's name when a row is checked; unlike the confirm
		// button, no MBOrdercar bean is added. With no row checked, the base class handles the
		// item.
		boolean handledone = false;

		boolean isselected = false;
		String carName = "";
		int i = 0;
		
		for (i = 0; i < ordercarList.getChildCount(); i++) {
			LinearLayout layout = (LinearLayout) ordercarList.getChildAt(i);
			RadioButton chk = (RadioButton) layout
					.findViewById(R.id.oclist_chk_select);
			if (chk.isChecked()) {
				isselected = true;
				
				TextView tvcarName = (TextView) layout
						.findViewById(R.id.oclist_tv_carname);
				carName = tvcarName.getText().toString();
				
				break;
				
			}
		}
		if (isselected) {
			handledone = true;
			Intent intent = getIntent();

			Bundle bundle = new Bundle();
			bundle.putString("carname", carName);
			intent.putExtras(bundle);
			setResult(MBCOrderApplication.CARTYPE_SELECTED, intent);
			finish();
		} else
			handledone = super.onOptionsItemSelected(item);
		return handledone;
	}

	private List<Map<String, Object>> getData() {
		mDatas = new ArrayList<Map<String, Object>>();
		// When the response reports no success, the list stays empty and the ListView shows no
		// rows.
		if (detaillist.Success()) {
			MBOrdercar detail;
			for (int i = 0; i < detaillist.getOrderCars().size(); i++) {
				detail = detaillist.getOrderCars().get(i);
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ID", detail.getID());
				map.put("carname", detail.getCarName());
				// Stores a drawable resource id looked up from the car's image name, not the name
				// itself.
				map.put("icon", MBCOrderApplication.GetResourceID(getApplicationContext(),detail.getCarImage()));
				map.put("seat", detail.getSeat());
				
				map.put("MBORDERCAR", detail);
				
				mDatas.add(map);
			}
		}

		return mDatas;
	}
	
	/**
	 * Response callbacks for both list requests; parse errors are only printed, so the list stays
	 * without an adapter.
	 */
	private final class l_getcarcallback extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			Log.i("MBC", "Start");
		}

		@Override
		public void onSuccess(String content) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				detaillist = mapper.readValue(content, MBOrdercarList.class);
				
				if (!mCarFitler.isEmpty()){
					// Called only when the launching intent supplied a non-empty car filter.
					detaillist.getFilterOrdercars(mCarFitler);
				}
				
				// The key and view-id arrays pair by index: icon to the image, carname to the name
				// text, check to the radio button, seat to the description text.
				orderCarlistAdapter = new MyListviewOrdercarAdapter(
						OrdercarListActivity.this, getData(),
						R.layout.ordercarlist, new String[] { "icon",
								"carname", "check", "seat" },
						new int[] { R.id.oclist_img_caricon,
								R.id.oclist_tv_carname, R.id.oclist_chk_select,
								R.id.oclist_tv_cardescription });
				ordercarList.setAdapter(orderCarlistAdapter);

			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onFailure(Throwable error) {
			Log.i("TAGs", error.toString());
		}

		@Override
		public void onFinish() {

		}
	}
	
}
