/*
 * Collects a vehicle booking (order type, car type, pickup date and time, addresses, flight
 * number) and submits it as a SOAP request. onCreate fills the spinners, wires the date and time
 * pickers, and sends the submit button to onCreateOrderPerform. That method validates the form
 * into the m-fields and starts orderPerformTask. It also shows a full-screen popup and starts the
 * drivertrack service. On a background thread the task fills CreateOrder.xml from those fields and
 * posts it. A reply containing OK stores the order id and opens OrderListActivity; onPostExecute
 * dismisses the popup on both success and failure.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class OrderPerformActivity extends Activity {
	private List<String> list = new ArrayList<String>();
	/**
	 * Entry order matters: onOrderTypeItemSelected picks the price by position in this list.
	 */
	private List<String> listordertype = new ArrayList<String>();
	private Spinner mySpinner;
	private Spinner ordertypeSpinner;
	private ArrayAdapter<String> dropDownAdapter;
	private ArrayAdapter<String> ordertypeAdapter;
	private String mGetonDate;
	private String mGetonAddress;
	private String mDestAddress;
	private String mGetonTime;
	private String mCarType;
	private String mFlightNo;
	private String mOrderType;
	private EditText edtPrice;
	private orderPerformTask orderTask = null;
	private EditText edtGetondate;	
	private EditText edtGetontime;
	/**
	 * Both dialogs are built once in onCreate, so they open at the time the screen was created,
	 * not the time of the touch.
	 */
	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;

	DisplayMetrics metrics = new DisplayMetrics();
	PopupWindow popupWindow;

	/**
	 * The popup is sized to the full display and rebuilt on every successful submit, so
	 * popupWindow always refers to the newest one.
	 */
	private void initPopupWindow() {
		View popupwindowview = LayoutInflater.from(this).inflate(R.layout.activity_link_message, null);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		popupWindow = new PopupWindow(popupwindowview, metrics.widthPixels, metrics.heightPixels);
	}

	// 转义用户输入,使其可安全放入SOAP报文并用作替换文本
	private static String escapeXml(String value) {
		// Null passes through unchanged.
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so entities added by later replacements are not escaped
		// again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
		// Quoting makes "$" and "\" literal when the result is used as a replaceAll replacement.
		// The returned text is therefore only meant for that use: "$5" becomes "\$5", and
		// replaceAll writes back "$5".
		return Matcher.quoteReplacement(escaped);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alltypecarorderform);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("车辆预订");
		}

		list.add("金杯面包车");
		listordertype.add("虹桥机场接机");
		listordertype.add("虹桥机场送机");
		listordertype.add("浦东机场接机");
		listordertype.add("浦东机场送机");
		listordertype.add("市用全日");
		listordertype.add("市用半日");

		mySpinner = (Spinner) findViewById(R.id.spin_carType);
		ordertypeSpinner = (Spinner) findViewById(R.id.spin_ordertype);
		edtPrice = (EditText) findViewById(R.id.edt_price);
		edtGetondate = (EditText) findViewById(R.id.edt_orderdetail_cartype);
		edtGetontime = (EditText) findViewById(R.id.edt_getontime);
		dropDownAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, list);
		dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(dropDownAdapter);

		ordertypeAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, listordertype);
		ordertypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ordertypeSpinner.setAdapter(ordertypeAdapter);

		ordertypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				onOrderTypeItemSelected(arg0, arg1, arg2, arg3);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// The current local time supplies the pickers' initial year, month, day, hour and minute.
		Time t = new Time();
		t.setToNow();
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			   public void onDateSet(DatePicker view, int year,
			    int monthOfYear, int dayOfMonth) {
			    // The picker's month is zero-based, so index 2 is shown as 3; no zero padding is
			    // added.
			    edtGetondate.setText(year + "-" + (monthOfYear + 1) + "-"
			      + dayOfMonth);
			   }
			  }, t.year, t.month, t.monthDay);
		timePickerDialog = new TimePickerDialog(this,
				   new TimePickerDialog.OnTimeSetListener() {
				   public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					   // Values are not padded, so hour 9 and minute 5 are shown as "9:5".
					   edtGetontime.setText(hourOfDay + ":" + minute);
				   }
				  }, t.hour,t.minute, true);

		edtGetondate.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				datePickerDialog.show();
				// Returning false lets the EditText still handle the touch after the dialog is
				// shown.
				return false;
			}
		});
		
		edtGetontime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				timePickerDialog.show();
				return false;
			}
		});

		findViewById(R.id.btn_PerformOrder).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						onCreateOrderPerform(view);
					}
				}
		);

		// Matches the default selection, position 0, of the order-type spinner.
		edtPrice.setText("￥ 260");

	}

	public void onOrderTypeItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow listordertype: 0 and 1 give 260, 2 and 3 give 330, 4 gives 630 and 5
		// gives 380. Other positions leave the text unchanged.
		if (position == 4) {
			edtPrice.setText("￥ 630");
		} else if (position == 5) {
			edtPrice.setText("￥ 380");
		} else if (position == 0 || position == 1) {
			edtPrice.setText("￥ 260");
		} else if (position == 2 || position == 3) {
			edtPrice.setText("￥ 330");
		}

	}

	public void onCreateOrderPerform(View view) {
		// Only date and both addresses are required; the time and flight number are read without
		// checks.
		boolean cancel = false;
		View focusView = null;
		EditText txt_getonDate = (EditText) findViewById(R.id.edt_orderdetail_cartype);
		mGetonDate = txt_getonDate.getText().toString();
		if (TextUtils.isEmpty(mGetonDate)) {
			edtGetondate.setError("请输入上车日期");
			focusView = edtGetondate;
			cancel = true;
		}
		
		EditText txt_getonAddress = (EditText) findViewById(R.id.edt_getonAddress);
		mGetonAddress = txt_getonAddress.getText().toString();
		if (TextUtils.isEmpty(mGetonAddress)) {
			txt_getonAddress.setError("请输入上车地点");
			focusView = txt_getonAddress;
			cancel = true;
		}

		EditText txt_destAddress = (EditText) findViewById(R.id.edt_destAddress);
		mDestAddress = txt_destAddress.getText().toString();
		if (TextUtils.isEmpty(mDestAddress)) {
			txt_destAddress.setError("请输入下车地点");
			focusView = txt_destAddress;
			cancel = true;
		}

		mGetonTime = edtGetontime.getText().toString();

		EditText txt_FlightNo = (EditText) findViewById(R.id.edt_order_flightno);
		mFlightNo = txt_FlightNo.getText().toString();

		Spinner spin_cartype = (Spinner) findViewById(R.id.spin_carType);
		mCarType = spin_cartype.getSelectedItem().toString();
		mOrderType = ordertypeSpinner.getSelectedItem().toString();

		// A new task is built on every submit because an AsyncTask instance can execute only once.
		orderTask = new orderPerformTask();
		if (cancel) {
			// Each failed check overwrites focusView, so focus goes to the last empty field
			// checked. For example, an empty date and an empty destination focus the destination.
			focusView.requestFocus();
		} else {
			orderTask.execute((Void) null);
			// The popup stays up while the task runs; onPostExecute dismisses it in both outcomes.
			initPopupWindow();
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			Intent serviceIntent = new Intent(OrderPerformActivity.this, drivertrack.class);
			startService(serviceIntent);
		}
	}

	public class orderPerformTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Waits two seconds before sending; an interrupt returns false without any request
				// being made.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return false;
			}
			return performOrder();
		}

		public boolean performOrder() {
			boolean result = false;
			// The order template is read from the classpath root through RegisterActivity's class
			// loader.
			InputStream inStream = RegisterActivity.class.getClassLoader().getResourceAsStream("CreateOrder.xml");

			try {
				// The creation time contains only digits, dashes, spaces and colons, so it is used
				// as replacement text directly.
				SimpleDateFormat  sDateFormat   =   new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String   date  =   sDateFormat.format(new  Date());
				byte[] data = StreamTool.readInputStream(inStream);
				String xml = new String(data);
				// 替换订单参数
				xml = xml.replaceAll("\\$GetOnDate", escapeXml(mGetonDate));
				// The address, date and flight number typed by the user go through escapeXml. The
				// phone, order type, time and car type are substituted as they are.
				xml = xml.replaceAll("\\$OrderMobile", LoginActivity.LoginPhone);
				xml = xml.replaceAll("\\$OrderType", mOrderType);
				xml = xml.replaceAll("\\$GetOnTime", mGetonTime);
				xml = xml.replaceAll("\\$GetOnAddress", escapeXml(mGetonAddress));
				xml = xml.replaceAll("\\$DestOnAddress", escapeXml(mDestAddress));
				xml = xml.replaceAll("\\$CarType", mCarType);
				xml = xml.replaceAll("\\$FlightNo", escapeXml(mFlightNo)).replaceAll("\\$CreateTime", date);

				// Fields the form doesn't collect get fixed values: status 0, prices 0.0, state 1
				// and empty strings.
				xml = xml.replaceAll("\\$OrderStatus", "0");
				xml = xml.replaceAll("\\$LinkMan", "");
				xml = xml.replaceAll("\\$LinkMobile", "");
				xml = xml.replaceAll("\\$LinkMobile", "");
				xml = xml.replaceAll("\\$StartPrice", "0.0");
				xml = xml.replaceAll("\\$FinalPrice", "0.0");
				xml = xml.replaceAll("\\$UserField_1", "");
				xml = xml.replaceAll("\\$UserField_2", "");
				xml = xml.replaceAll("\\$UserField_3", "");
				xml = xml.replaceAll("\\$UserField_4", "");
				xml = xml.replaceAll("\\$UserField_5", "");
				xml = xml.replaceAll("\\$State", "1");
				
				String path = "http://orders.example:8080/OrderService.asmx";
				// 得到xml实体数据
				data = xml.getBytes();
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
				conn.setRequestProperty("Content-Length", String.valueOf(data.length));
				// 指定得到输出流为XML数据 注意数据类型要匹配
				OutputStream outStream = conn.getOutputStream();
				outStream.write(data);
				// 记得要清除缓存
				outStream.flush();
				outStream.close();
				// 用http方式判断是否返回成功
				if (conn.getResponseCode() == 200) {
					// 可进行信息提取
					InputStream responseStream = conn.getInputStream();

					// The text of the CreateOrderResult element is what decides success.
					String strresult = RegisterActivity.parseXML(responseStream, "CreateOrderResult");
					responseStream.close();

					// A reply such as "OK|123" splits on the literal bar into ["OK", "123"], and
					// "123" is stored as the order id. A reply with OK but no bar still succeeds
					// without storing an id.
					if (strresult.contains("OK")) {
						String[] results = strresult.split("\\|");
						if (results.length > 1) {
							MBCOrderApplication.getInstance().setOrderId(results[1]);
						}
						result = true;
					}
				}
				// Runs for any status code, but is skipped when an exception is thrown above.
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays false unless the reply contained OK; exceptions are printed and also yield
			// false.
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// On success the user is taken to the order list, so the new order appears there.
			if (success) {
				popupWindow.dismiss();
				CharSequence text = "订单创建成功";
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(OrderPerformActivity.this, text, duration);
				toast.show();
				Intent tent = new Intent();
				tent.setClass(OrderPerformActivity.this, OrderListActivity.class);
				startActivity(tent);
			} else {
				popupWindow.dismiss();
				Toast.makeText(OrderPerformActivity.this, "订单创建失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

}
