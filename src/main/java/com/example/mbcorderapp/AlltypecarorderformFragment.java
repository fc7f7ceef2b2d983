/*
 * Builds the order form for one trip category, chosen by the "ordertype" argument, and submits it
 * as a SOAP request. onActivityCreated fills the car-type and order-type spinners and wires the
 * date/time dialog, the address pickers and the submit button. Selecting a spinner item reprices
 * the order and, for airport types, swaps a terminal spinner into the pickup or destination slot.
 * onCreateOrderPerform validates the fields and copies them into the m-prefixed string fields,
 * which orderPerformTask reads on a background thread to fill the CreateOrder.xml template. The
 * result dismisses a full-screen popup and, on success, replaces the form with
 * MBOrderListFragment.
 */
package com.example.mbcorderapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class AlltypecarorderformFragment extends Fragment {

	/**
	 * Full-screen waiting overlay, created by initPopupWindow on each accepted submit and
	 * dismissed in onPostExecute.
	 */
	PopupWindow popupWindow;
	// 定义popupwindow所在Activity
	Activity hostActivity;
	// 获取手机/平板，分辨率
	DisplayMetrics metrics = new DisplayMetrics();

	/**
	 * Terminal spinner built in code rather than found in the layout; it is moved between
	 * mGetonLayout and mDestLayout depending on the airport order type.
	 */
	private Spinner mdroAddress;
	private EditText edtGetonDate;
	private Spinner cartypeSpin; // 别克服务车类型
	private Spinner ordertypeSpin; // 订单类型
	private EditText edtPrice;
	private SimpleAdapter simpleAdapter; // 别克商务车类型
	private ArrayAdapter<String> ordertypeAdapter;
	private List<String> list = new ArrayList<String>();
	/**
	 * Order-type options backing ordertypeAdapter; what it holds depends only on the ordertype
	 * argument.
	 */
	private List<String> listordertype = new ArrayList<String>();
	private ArrayAdapter<String> droAddressAdapter;
	private orderPerformTask m_orderTask = null;

	private EditText edtDestAddress;
	private EditText edtGetonAddress;

	private LinearLayout mDestLayout;
	private LinearLayout mGetonLayout;
	private LinearLayout mFlightNoLayout;

	/**
	 * These values are captured by onCreateOrderPerform on the UI thread and read by performOrder
	 * on the worker thread, so they must be set before the task executes.
	 */
	private String mCarType;
	private String mDestAddress;
	private String mGetonDate;
	private String mFlightNo;
	private String mOrderType;

	private String mGetonAddress;
	private String mGetonTime; // 上车时间
	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstancestate) {

		final View selectOrderLayout = inflater.inflate(
				R.layout.alltypecarorderform, container, false);

		return selectOrderLayout;
	}

	/**
	 * Sizes the popup to the full display in pixels so it covers the form while the order is sent;
	 * the inflated view gets no parent because the popup owns it.
	 */
	private void initPopupWindow() {

		// 获取自定义布局文件activity_link_message.xml的视图
		View popupWindow_view = LayoutInflater.from(hostActivity).inflate(
				R.layout.activity_link_message, null, false);

		hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		popupWindow = new PopupWindow(popupWindow_view, metrics.widthPixels,
				metrics.heightPixels);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 becomes 65536, which setStartAddress writes to the pickup field, and request 1
		// becomes 65537, the destination field; when no data comes back nothing changes.
		if (data != null)
			setStartAddress(65536 + requestCode, data.getStringExtra("address"));
	}

	/**
	 * Any other code, or a field still null before onActivityCreated, leaves both fields
	 * untouched.
	 */
	public void setStartAddress(int reqCode, String address) {
		if (edtGetonAddress != null && reqCode == 65536) {
			edtGetonAddress.setText(address);
		} else if (edtDestAddress != null && reqCode == 65537) {
			edtDestAddress.setText(address);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		hostActivity = getActivity();

		// Arguments must be set before the fragment attaches, since a missing Bundle throws here.
		// Only "1", "2" and "3" fill the order-type list; any other value leaves the order-type
		// spinner empty.
		Bundle ansBundle = this.getArguments();
		String ordertype = (String) ansBundle.get("ordertype");

		// 设置车型和订单类型
		list.add("别克商务车");
		list.add("别克小轿车");

		if ("1".equals(ordertype)) {
			listordertype.add("虹桥机场接机");
			listordertype.add("浦东机场接机");
		}
		if ("2".equals(ordertype)) {
			listordertype.add("虹桥机场送机");
			listordertype.add("浦东机场送机");
		}
		if ("3".equals(ordertype)) {
			listordertype.add("市用全日");
		}

		// Views are looked up on the host activity, so this relies on the fragment's layout
		// already being attached, which holds by onActivityCreated.
		cartypeSpin = (Spinner) hostActivity.findViewById(R.id.spin_carType);
		ordertypeSpin = (Spinner) hostActivity.findViewById(R.id.spin_ordertype);
		edtPrice = (EditText) hostActivity.findViewById(R.id.edt_price);
		edtGetonDate = (EditText) hostActivity
				.findViewById(R.id.edt_orderdetail_cartype);
		edtGetonAddress = (EditText) hostActivity.findViewById(R.id.edt_getonAddress);
		edtDestAddress = (EditText) hostActivity.findViewById(R.id.edt_destAddress);

		mDestLayout = (LinearLayout) hostActivity.findViewById(R.id.destAddrLayout);
		mGetonLayout = (LinearLayout) hostActivity
				.findViewById(R.id.getonAddrLayout);
		mFlightNoLayout = (LinearLayout) hostActivity
				.findViewById(R.id.flightNoLayout);
		// 上车时间随日期一并在日期对话框中选择，单独的时间栏(OrderPerformActivity用)不显示
		((View) hostActivity.findViewById(R.id.edt_getontime).getParent()).setVisibility(View.GONE);

		// 定制Spinner数据适配器
		mdroAddress = new Spinner(hostActivity);
		// Each row shows a drawable and a name from getSimpleData; the "name" value is what the
		// selection handlers and onCreateOrderPerform read back from the selected Map.
		simpleAdapter = new SimpleAdapter(hostActivity, getSimpleData(),
				R.layout.action_bar_title, new String[] { "logo", "name" },
				new int[] { R.id.address_useful_icon, R.id.txt_address_title });

		cartypeSpin.setAdapter(simpleAdapter);
		cartypeSpin
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						onCarTypeItemSelected(arg0, arg1, arg2, arg3);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// 将可选内容与ArrayAdapter连接起来
		ordertypeAdapter = new ArrayAdapter<String>(hostActivity,
				R.layout.myspinner, listordertype);
		// 设置下拉列表的风格
		ordertypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		ordertypeSpin.setAdapter(ordertypeAdapter);

		// Selecting an order type reprices the order and rearranges the address slots; the
		// spinner's initial selection also triggers this, after the price set at the end of this
		// method.
		ordertypeSpin
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						onOrderTypeItemSelected(arg0, arg1, arg2, arg3);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// 订单时间初始化当前时间
		final Time t = new Time();
		t.setToNow();

		// Returning true consumes every touch, so the field never takes focus or shows a keyboard;
		// the dialog opens only on ACTION_DOWN, so one tap opens one dialog.
		edtGetonDate.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							hostActivity);
					View view = View.inflate(hostActivity,
							R.layout.date_time_dialog, null);
					final DatePicker datepicker = (DatePicker) view
							.findViewById(R.id.DatePicker);
					final TimePicker timepicker = (TimePicker) view
							.findViewById(R.id.TimePicker);
					builder.setView(view);

					// Both pickers start at the current date and time; the 24-hour view matches
					// the HH pattern parsed later.
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					datepicker.init(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH), null);
					timepicker.setIs24HourView(true);
					timepicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
					timepicker.setCurrentMinute(cal.get(Calendar.MINUTE));

					builder.setTitle("选择上车时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									// DatePicker months are 0-based, hence the +1. The text takes
									// the form yyyy-MM-dd HH:mm, so hour 8 and minute 5 give
									// 08:05, the exact pattern onCreateOrderPerform parses.
									sb.append(String.format("%d-%02d-%02d",
											datepicker.getYear(),
											datepicker.getMonth() + 1,
											datepicker.getDayOfMonth()));
									sb.append(" ");
									sb.append(String.format("%02d:%02d",
											timepicker.getCurrentHour(),
											timepicker.getCurrentMinute()));
									edtGetonDate.setText(sb);
									dialog.cancel();
								}
							});

					Dialog dialog = builder.create();
					dialog.show();

				}
				return true;
			}
		});

		// Launches the address picker with type 1 and request 0; the chosen address arrives
		// through onActivityResult.
		edtGetonAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(hostActivity, SelectAddressActivity.class);
				// 请求码0：上车地点
				intent.putExtra("type", 1);
				startActivityForResult(intent, 0);

			}
		});

		// Type 2 and request 1 route the result to the destination field.
		edtDestAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(hostActivity, SelectAddressActivity.class);
				// 请求码1：下车地点
				intent.putExtra("type", 2);
				startActivityForResult(intent, 1);
			}
		});

		Button btnSubmitOrder = (Button) hostActivity
				.findViewById(R.id.btn_PerformOrder);

		btnSubmitOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				onCreateOrderPerform(arg0);
			}
		});

		// Initial price per order category; the spinner callbacks overwrite it once a car type and
		// order type are selected.
		if ("1".equals(ordertype)) {
			edtPrice.setText("￥ 430");
		} else if ("2".equals(ordertype)) {
			edtPrice.setText("￥ 430");
		} else if ("3".equals(ordertype)) {
			edtPrice.setText("￥ 790");
		}

	}

	/**
	 * Rows for the car-type spinner, each Map holding a drawable id under "logo" and the label
	 * under "name", the keys matching the adapter's from array.
	 */
	private List<Map<String, Object>> getSimpleData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logo", R.drawable.ct_a6);
		map.put("name", "别克商务车");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("logo", R.drawable.jinbei);
		map.put("name", "别克小轿车");
		list.add(map);

		return list;
	}

	/**
	 * Reads both spinners rather than the arguments, so it works whichever spinner changed. It
	 * first removes the terminal spinner and both address fields from both slots, because a view
	 * can have only one parent at a time. Then it adds back the pair for the type: for pickups the
	 * terminal spinner fills the pickup slot, for drop-offs the destination slot, and the full-day
	 * type restores both text fields and hides the flight number row.
	 */
	public void onOrderTypeItemSelected(AdapterView<?> arg0, View arg1,
			int arg2, long arg3) {

		mCarType = ((Map) cartypeSpin.getSelectedItem()).get("name")
				.toString();
		String orderTypeStr = ordertypeSpin.getSelectedItem().toString();
		if (orderTypeStr == "市用全日") {
			if (mCarType == "别克商务车") {
				edtPrice.setText("￥ 790");
			} else if (mCarType == "别克小轿车") {
				edtPrice.setText("700");
			}

			RemoveAllView();
			mGetonLayout.addView(edtGetonAddress);
			mDestLayout.addView(edtDestAddress);
			mFlightNoLayout.setVisibility(View.GONE);
		} else if (orderTypeStr == "虹桥机场接机" || orderTypeStr == "虹桥机场送机") {
			if (mCarType == "别克商务车") {
				edtPrice.setText("￥430");
			} else if (mCarType == "别克小轿车") {
				edtPrice.setText("￥ 300");
			}

			// Terminal choices are rebuilt on every selection; the spinner's current pick becomes
			// the pickup or destination address when the order is submitted.
			ArrayList<String> strList = new ArrayList<String>();
			strList.add("上海虹桥国际机场1号航站楼");
			strList.add("上海虹桥国际机场2号航站楼");
			droAddressAdapter = new ArrayAdapter<String>(hostActivity,
					android.R.layout.simple_spinner_item, strList);
			mdroAddress.setAdapter(droAddressAdapter);

			if (orderTypeStr == "虹桥机场接机") {
				RemoveAllView();
				mGetonLayout.addView(mdroAddress);
				mDestLayout.addView(edtDestAddress);
				mFlightNoLayout.setVisibility(View.VISIBLE);
			} else if (orderTypeStr == "虹桥机场送机") {
				RemoveAllView();
				mDestLayout.addView(mdroAddress);
				mGetonLayout.addView(edtGetonAddress);
				mFlightNoLayout.setVisibility(View.VISIBLE);
			}
		} else if ((orderTypeStr == "浦东机场接机")
				|| (orderTypeStr == "浦东机场送机")) {
			if (mCarType == "别克商务车") {
				edtPrice.setText("￥ 560");
			} else if (mCarType == "别克小轿车") {
				edtPrice.setText("￥ 410");
			}
			ArrayList<String> strList = new ArrayList<String>();
			strList.add("上海浦东国际机场2号航站楼");
			strList.add("上海浦东国际机场1号航站楼");
			droAddressAdapter = new ArrayAdapter<String>(hostActivity,
					android.R.layout.simple_spinner_item, strList);
			mdroAddress.setAdapter(droAddressAdapter);

			if (orderTypeStr == "浦东机场接机") {
				RemoveAllView();
				mGetonLayout.addView(mdroAddress);
				mDestLayout.addView(edtDestAddress);
				mFlightNoLayout.setVisibility(View.VISIBLE);
			} else if (orderTypeStr == "浦东机场送机") {
				RemoveAllView();
				mGetonLayout.addView(edtGetonAddress);
				mDestLayout.addView(mdroAddress);
				mFlightNoLayout.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Uses the same price table as onOrderTypeItemSelected but leaves the layout alone, since only
	 * the car type changed; for example, the second car type with either 浦东 order type shows ￥
	 * 410.
	 */
	public void onCarTypeItemSelected(AdapterView<?> parent, View view,
			int position, long id) {

		mCarType = ((Map) cartypeSpin.getItemAtPosition(position)).get("name")
				.toString();
		String orderTypeStr = ordertypeSpin.getSelectedItem().toString();
		if (orderTypeStr == "市用全日") {
			if (mCarType == "别克商务车") {
				edtPrice.setText("￥ 790");
			} else if (mCarType == "别克小轿车") {
				edtPrice.setText("700");
			}

		} else if (orderTypeStr == "虹桥机场接机" || orderTypeStr == "虹桥机场送机") {
			if (mCarType == "别克商务车") {
				edtPrice.setText("￥430");
			} else if (mCarType == "别克小轿车") {
				edtPrice.setText("￥ 300");
			}

		} else if ((orderTypeStr == "浦东机场接机")
				|| (orderTypeStr == "浦东机场送机")) {
			if (mCarType == "别克商务车") {
				edtPrice.setText("￥ 560");
			} else if (mCarType == "别克小轿车") {
				edtPrice.setText("￥ 410");
			}
		}
	}

	/**
	 * Removing a view that is not a child does nothing, so this can run from any layout state.
	 */
	public void RemoveAllView() {
		mGetonLayout.removeView(mdroAddress);
		mGetonLayout.removeView(edtGetonAddress);
		mDestLayout.removeView(mdroAddress);
		mDestLayout.removeView(edtDestAddress);
	}

	/**
	 * Collects all form values and validates the date and addresses, marking an error on each
	 * failing field; the last such field gets focus. Only when everything passes does it start the
	 * upload, show the popup and start the drivertrack service.
	 */
	public void onCreateOrderPerform(View view) {

		boolean cancel = false;
		View focusView = null;

		EditText txt_getonDate = (EditText) hostActivity
				.findViewById(R.id.edt_orderdetail_cartype);

		mGetonDate = txt_getonDate.getText().toString();
		if (TextUtils.isEmpty(mGetonDate)) {

			edtGetonDate.setError("请输入上车日期");

			focusView = edtGetonDate;

			cancel = true;
		}

		// Parsing the dialog text splits it into separate date (yyyy-MM-dd) and time (HH:mm)
		// strings for the template's GetOnDate and GetOnTime placeholders. A time earlier than now
		// is rejected, because compareTo is positive when the current instant is later.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if (!TextUtils.isEmpty(mGetonDate)) try {
			Date orderDateTime = formatter.parse(mGetonDate);
			DateFormat fmtdate = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat fmttime = new SimpleDateFormat("HH:mm");

			mGetonDate = fmtdate.format(orderDateTime);
			mGetonTime = fmttime.format(orderDateTime);

			Date curDate = new Date(System.currentTimeMillis());
			if (curDate.compareTo(orderDateTime) > 0) {
				edtGetonDate.setError("输入日期必须大于当前日期");
				focusView = edtGetonDate;
				cancel = true;
			}
		} catch (ParseException Ex) {
			edtGetonDate.setError("日期格式错误");
			cancel = true;
		}

		// 检查上车地点是否填写
		EditText txt_getonAddress = (EditText) hostActivity
				.findViewById(R.id.edt_getonAddress);
		// When RemoveAllView has detached the pickup EditText, findViewById no longer finds it and
		// the address comes from the terminal spinner instead; the destination check below works
		// the same way.
		if (txt_getonAddress != null) {
			mGetonAddress = txt_getonAddress.getText().toString();
			if (TextUtils.isEmpty(mGetonAddress)) {
				txt_getonAddress.setError("请输入上车地点");
				focusView = txt_getonAddress;
				cancel = true;
			}
		} else {
			if (mdroAddress != null) {
				mGetonAddress = mdroAddress.getSelectedItem().toString();
			}
		}

		// 检查下车地点是否填写
		EditText txt_destAddress = (EditText) hostActivity
				.findViewById(R.id.edt_destAddress);
		if (txt_destAddress != null) {
			mDestAddress = txt_destAddress.getText().toString();
			if (TextUtils.isEmpty(mDestAddress)) {
				txt_destAddress.setError("请输入下车地点");
				focusView = txt_destAddress;
				cancel = true;
			}
		} else {
			if (mdroAddress != null) {
				mDestAddress = mdroAddress.getSelectedItem().toString();
			}
		}

		// 获取航班号
		EditText txt_FlightNo = (EditText) hostActivity
				.findViewById(R.id.edt_order_flightno);

		// The flight number is not validated, so an empty string may be sent.
		mFlightNo = txt_FlightNo.getText().toString();

		// 获取车型
		Spinner spin_cartype = (Spinner) hostActivity
				.findViewById(R.id.spin_carType);
		mCarType = ((Map) spin_cartype.getSelectedItem()).get("name").toString();

		mOrderType = ordertypeSpin.getSelectedItem().toString();

		// A new task is created on each submit because an AsyncTask instance can be executed only
		// once.
		m_orderTask = new orderPerformTask();
		if (cancel) {
			// There was an error; focus the form field with an error.
			focusView.requestFocus();

		} else {
			// kick off a background task to submit the order.
			m_orderTask.execute((Void) null);

			initPopupWindow();
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

			// 启动位置跟踪
			Intent intent_drivertrack = new Intent(hostActivity, drivertrack.class);
			hostActivity.startService(intent_drivertrack);
		}

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/*
	 * 异步任务处理类
	 */
	public class orderPerformTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Waits two seconds, then sends the order; an interrupt during the wait reports failure
		 * without sending.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				Thread.sleep(2000);

			} catch (InterruptedException e) {
				return false;
			}

			return performOrder();

		}

		// 转义XML特殊字符，并避免替换串中的$和\被当作正则分组引用
		private String xmlValue(String value) {
			// Ampersand is replaced first so the entities added after it are not escaped again;
			// for example, a&b becomes a&amp;b before quoting.
			if (value == null) {
				return null;
			}
			String escaped = value.replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;")
					.replace("'", "&apos;");
			return Matcher.quoteReplacement(escaped);
		}

		public boolean performOrder() {
			// The template is read from the classpath resource CreateOrder.xml, and each $Name
			// placeholder is replaced by regex, which is why the dollar sign is escaped in every
			// pattern.
			InputStream inStream = RegisterActivity.class.getClassLoader()
					.getResourceAsStream("CreateOrder.xml");
			try {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String myDate = sDateFormat.format(new java.util.Date());

				byte[] data = StreamTool.readInputStream(inStream);
				String xml = new String(data);
				xml = xml.replaceAll("\\$GetOnDate", xmlValue(mGetonDate));
				xml = xml.replaceAll("\\$OrderMobile", xmlValue(LoginActivity.LoginPhone));
				xml = xml.replaceAll("\\$OrderType", xmlValue(mOrderType));
				xml = xml.replaceAll("\\$GetOnTime", xmlValue(mGetonTime));
				xml = xml.replaceAll("\\$GetOnAddress", xmlValue(mGetonAddress));
				xml = xml.replaceAll("\\$DestOnAddress", xmlValue(mDestAddress));
				xml = xml.replaceAll("\\$CarType", xmlValue(mCarType));
				xml = xml.replaceAll("\\$FlightNo", xmlValue(mFlightNo));
				xml = xml.replaceAll("\\$CreateTime", myDate);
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

				final String path = "http://order-server.example:8080/OrderService.asmx";

				// getBytes uses the platform default charset, UTF-8 on Android, matching the
				// header; Content-Length counts bytes rather than characters, so multi-byte text
				// is sized correctly.
				data = xml.getBytes();
				// 把xml文本转换为字节数组
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/soap+xml; charset=utf-8");
				conn.setRequestProperty("Content-Length",
						String.valueOf(data.length));
				OutputStream outStream = conn.getOutputStream();
				outStream.write(data);
				outStream.flush();
				outStream.close();

				// Only HTTP 200 is parsed, and the CreateOrderResult text must contain OK; the
				// part after the first | is stored as the order id, so OK|42 stores 42. A result
				// without | still counts as success but stores no id. Any exception, including a
				// connect timeout after 5 seconds, returns false.
				if (conn.getResponseCode() == 200) {
					String result = RegisterActivity.parseXML(conn.getInputStream(),
							"CreateOrderResult");

					if (result.contains("OK")) {
						String ResArry[] = result.split("\\|");
						if (ResArry.length > 1) {
							MBCOrderApplication.getInstance().setOrderId(
									ResArry[1]);
						}
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// Runs on the UI thread, and the popup is dismissed in both branches. On success the
			// form in main_container is replaced by the order list, which receives the activity's
			// intent extras.
			if (success) {

				popupWindow.dismiss();

				Toast toast = Toast.makeText(hostActivity, "订单创建成功",
						Toast.LENGTH_SHORT);
				toast.show();

				MBOrderListFragment listformfragment = new MBOrderListFragment();
				listformfragment.setArguments(hostActivity.getIntent().getExtras());
				
				FragmentActivity fview =(FragmentActivity) hostActivity;
				
				fview.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_container, listformfragment).commit();

			} else {
				popupWindow.dismiss();
				Toast.makeText(hostActivity, "订单创建失败", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onCancelled() {

		}
	}
}
