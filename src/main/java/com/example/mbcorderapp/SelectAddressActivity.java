/*
 * Lets the user pick an address on a map and returns it as the activity result. Text typed into
 * the search box requests suggestions, and the search button runs a keyword POI search in a fixed
 * city whose addresses fill the list. A background task fills the same list with the user's saved
 * addresses, fetched by a SOAP POST. Picking a list row, an incoming source address or a geocode
 * result moves one draggable marker; dragging it, tapping the map or a location fix triggers
 * reverse geocoding, which writes the address back into the search box. On confirm, the box text
 * is returned, tagged by the request type read in onCreate.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Receives the POI, suggestion and geocode callbacks from the search objects registered in
 * onCreate.
 */
public class SelectAddressActivity extends FragmentActivity implements
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener,
		OnGetGeoCoderResultListener {
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private OverlayManager overlayManager;
	private BitmapDescriptor bd;
	/**
	 * One marker is reused for every located point: it is created on the first geocode or list
	 * pick, then only moved.
	 */
	private Marker mMarker;
	private BaiduMap mBaiduMap;
	// 搜索相关
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	private AutoCompleteTextView keyWordsView = null;
	private ArrayAdapter<String> sugAdapter = null;
	private Button mbtnpoiSearch = null;
	/**
	 * Page number sent with every POI search; nothing here changes it, so searches always ask for
	 * page 0.
	 */
	private int load_Index = 0;
	private ListView mlvpoiresult = null;
	private ArrayAdapter<String> poiAdapter = null;
	LocationClient mLocClient = null;
	/**
	 * Request type from the "type" extra: 1 and 2 choose the title and result code, and any other
	 * value (default -1) ends with RESULT_OK and no data.
	 */
	private int mRequestCode=-1;
	public MyLocationListenner myListener = new MyLocationListenner();
	GeoCoder mSearch = null;

	/**
	 * Holds the last successful POI results so a row click can map its address text back to
	 * coordinates. It stays null until a POI search succeeds, so saved-address rows are geocoded
	 * instead.
	 */
	private List<PoiInfo> mresultInfos;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows hold plain address strings, whether they came from POI results or saved
			// addresses.
			String address = (String) mlvpoiresult.getItemAtPosition(position);
			mlvpoiresult.setSelection(position);
			keyWordsView.setText(address);
			mSelAddress = address;
			if (mresultInfos != null) {
				Iterator<PoiInfo> it = mresultInfos.iterator();
				while (it.hasNext()) {
					PoiInfo pi = it.next();
					// The first POI whose address equals the row text is used; if none matches,
					// the marker does not move and no geocode is sent.
					if (pi.address.equals(address)) {
						// 移动至
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLngZoom(pi.location,
										mBaiduMap.getMaxZoomLevel());

						mBaiduMap.animateMapStatus(u);
						// The drag listener is attached only when the marker is first created,
						// because later picks just reposition it.
						if (mMarker == null) {
							// 定制Marker图标
							OverlayOptions ooA = new MarkerOptions()
									.position(pi.location).icon(bd).zIndex(9)
									.draggable(true);

							mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
							mMarker.setDraggable(true);
							mBaiduMap
									.setOnMarkerDragListener(markerDragListen);

						} else {
							mMarker.setPosition(pi.location);
						}
						return;
					}
				}

			} else {
				// With no POI results yet, the row text is geocoded in the fixed city, and
				// onGetGeoCodeResult places the marker.
				GeoCodeOption option = new GeoCodeOption();
				option.city("上海");
				option.address(mSelAddress);
				mSearch.geocode(option);

			}
		}
	};

	BaiduMap.OnMarkerDragListener markerDragListen = new BaiduMap.OnMarkerDragListener() {
		@Override
		public void onMarkerDragStart(Marker marker) {
		}

		// After a drag, the marker's new position is reverse geocoded so the search box shows that
		// address.
		@Override
		public void onMarkerDragEnd(Marker marker) {
			// 搜索经纬度
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(marker
					.getPosition()));
		}

		@Override
		public void onMarkerDrag(Marker arg0) {
		}

	};

	BaiduMap.OnMapClickListener mapClicker = new BaiduMap.OnMapClickListener() {
		/**
		 * 地图单击事件回调函数
		 * 
		 * @param point
		 *            点击的地理坐标
		 */
		public void onMapClick(LatLng point) {

			// Taps are ignored until a marker exists; after that the marker jumps to the tap and
			// its address is looked up.
			if (mMarker != null) {

				mMarker.setPosition(point);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(point));

			}
		}

		/**
		 * 地图内 Poi 单击事件回调函数
		 * 
		 * @param poi
		 *            点击的 poi 信息
		 */
		public boolean onMapPoiClick(MapPoi poi) {

			// Returning false leaves POI taps unhandled here.
			return false;
		}
	};
	View.OnClickListener clickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 关键字搜索
			String city = "上海";
			EditText editSearchKey = (EditText) findViewById(R.id.searchKey);
			// Searches the fixed city for the box text, first page only; results arrive in
			// onGetPoiResult.
			mPoiSearch
					.searchInCity((new PoiCitySearchOption())
							.city(city)
							.keyword(editSearchKey.getText().toString())
							.pageNum(load_Index));
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard once the search request has been sent.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};
	/**
	 * Fetches the user's saved addresses off the UI thread, then shows them in the result list.
	 */
	public class usefulAddressListTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return getAddressList();
		}

		public boolean getAddressList() {

			// Loads the request template from the classpath and replaces every literal
			// $mobilePhone with the mobile number held by the application.
			InputStream inStream = OrderListActivity.class.getClassLoader()
					.getResourceAsStream("GetUsualAddress.xml"); // 读取请求模板
			try {
				byte[] data;
				data = StreamTool.readInputStream(inStream);
				String xml = new String(data);
				xml = xml.replaceAll("\\$mobilePhone", MBCOrderApplication
						.getInstance().getMobile());
				String path = "http://orders.example:8080/OrderService.asmx";
				data = xml.getBytes();

				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000); // 设置超时间为5秒
				conn.setRequestMethod("POST");
				conn.setDoOutput(true); // 发送POST请求必须设置允许输出
				conn.setRequestProperty("Content-Type",
						"application/soap+xml; charset=utf-8");
				// The length is the byte count of the encoded body, which is what the server
				// reads.
				conn.setRequestProperty("Content-Length",
						String.valueOf(data.length));
				OutputStream outStream = conn.getOutputStream(); // 获取输出流
				outStream.write(data); // 输出xml文件
				outStream.flush();
				outStream.close();
				java.io.InputStream responseStream;
				// Only an HTTP 200 reply is parsed; any other code leaves detailResult as it was.
				if (conn.getResponseCode() == 200) {
					responseStream = conn.getInputStream();
					detailResult = parseToDetails(responseStream,
							"GetUsualAddressResult");
				}
				conn.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Runs on the UI thread and swaps the list adapter for one holding each saved
			// address's real-address text. mresultInfos is left as is, so these rows take the
			// geocode path unless an earlier POI search set it.
			if (success && detailResult != null) {
				List<String> strs = new ArrayList<String>();
				Iterator iter = detailResult.iterator();
				while (iter.hasNext()) {
					MBUsefulAddress detail = (MBUsefulAddress) iter.next();
					strs.add(detail.GetRealAddress());
				}
				poiAdapter = new ArrayAdapter<String>(
						SelectAddressActivity.this,
						android.R.layout.simple_list_item_1, strs);
				mlvpoiresult.setAdapter(poiAdapter);

			}
		}

		/**
		 * Streams the response and builds one MBUsefulAddress per mbusualaddress element, matching
		 * tag names case-insensitively. Child tags are read only while such an element is open, so
		 * same-named tags outside a record are ignored.
		 */
		public List<MBUsefulAddress> parseToDetails(InputStream responseStream,
				String strresult) throws Exception {

			List<MBUsefulAddress> details = new ArrayList<MBUsefulAddress>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(responseStream, "UTF-8");
			int type = parser.getEventType();
			MBUsefulAddress detail = null;
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG: {
					String tagname = parser.getName();

					if (tagname.equalsIgnoreCase("mbusualaddress")) {
						detail = new MBUsefulAddress();
					} else {
						if (detail != null) {
							if (tagname.equalsIgnoreCase("id")) {
								// nextText consumes the text and the matching end tag, so the
								// END_TAG branch never sees these child tags.
								detail.setID(parser.nextText());
							}
							if (tagname.equalsIgnoreCase("MobilePhone")) {
								detail.setMobilePhone(parser.nextText());
							}
							if (tagname.equalsIgnoreCase("AddressIden")) {
								detail.setAddressIden(parser.nextText());
							}
							if (tagname.equalsIgnoreCase("RealAddress")) {
								detail.setRealAddress(parser.nextText());
							}
							if (tagname.equalsIgnoreCase("Remark")) {
								detail.setRemark(parser.nextText());
							}
							if (tagname.equalsIgnoreCase("Use_Field1")) {
								detail.setUseField1(parser.nextText());
							}
							if (tagname.equalsIgnoreCase("CreateTime")) {
								detail.setCreateTime(parser.nextText());
							}

						}

					}
					break;
				}
				case XmlPullParser.END_TAG:

					// Closing a record adds it to the list and clears it, so child tags found
					// between records are skipped.
					if (parser.getName().equalsIgnoreCase("mbusualaddress")) {
						if (detail != null) {
							details.add(detail);
							detail = null;
						}
					}

					break;

				}
				type = parser.next();// 下一个标签
			}
			return details;

		}
	}

	/**
	 * Written by the background task and read in onPostExecute; it stays null until a 200 reply is
	 * parsed.
	 */
	private List<MBUsefulAddress> detailResult;
	
	/**
	 * Last chosen address; performSelectedAddress overwrites it with the box text.
	 */
	private String mSelAddress;
	private String msrcAddr;

	View.OnClickListener l_performListner=new View.OnClickListener() {  

		@Override  
		public void onClick(View v) {  
			performSelectedAddress();  
		}  
	}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);

		ActionBar actionBar = getActionBar();
		Intent intent=getIntent();
		// Read before the action bar is set up, because the title depends on it.
		mRequestCode=intent.getIntExtra("type",-1);
		if (actionBar != null) {

			MainActivity.setCustomActionBar(this, actionBar,
					R.layout.action_bar_custom);

			Button btn_confirm = (Button) actionBar.getCustomView()
					.findViewById(R.id.btn_actionbar_confirm);

			btn_confirm.setOnClickListener(l_performListner);

				btn_confirm.setText("确定");
			
			TextView tv = (TextView) actionBar.getCustomView().findViewById(
					R.id.tv_actionbar_title);
			// Type 1 gives the pick-up title and type 2 the drop-off title; any other value keeps
			// the layout's own title.
			if (mRequestCode==1){
				tv.setText("上车地点");
			}else if (mRequestCode==2){
				tv.setText("下车地点");
			}
		}

		bd = BitmapDescriptorFactory.fromResource(R.drawable.drag);

		// Any exception in map or geocoder setup is only logged, so later callbacks can find
		// mBaiduMap or mSearch unset.
		try {

			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map_selectaddress_display);
			mBaiduMap = mapFragment.getBaiduMap();
			mBaiduMap.setOnMapClickListener(mapClicker);
			mapFragment.getMapView().showZoomControls(false);
			mapFragment.getMapView().showScaleControl(false);
			// 地址搜索类
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
			keyWordsView = (AutoCompleteTextView) findViewById(R.id.searchKey);
			// A caller-supplied address fills the box and is geocoded, so the marker starts there.
			if (intent.hasExtra("srcaddr")){
				msrcAddr=intent.getStringExtra("srcaddr");
				keyWordsView.setText(msrcAddr);

				GeoCodeOption option = new GeoCodeOption();
				option.city("上海");
				option.address(msrcAddr);
				mSearch.geocode(option);			
				
			}
			
		} catch (Exception e) {
			Log.e("SelectAddress", e.getMessage());
		}
		// 后台获取常用地址列表
		usefulAddressListTask mtask = new usefulAddressListTask();
		// The task starts before the list view is looked up, but onPostExecute is posted to the UI
		// thread and cannot run until onCreate returns, so mlvpoiresult is set by then.
		mtask.execute((Void) null);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// Each location fix goes to myListener, which reverse geocodes it into the search box.
		mLocClient.start();
		// POI检索相关
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		mbtnpoiSearch = (Button) findViewById(R.id.btnpoisearch);
		mlvpoiresult = (ListView) findViewById(R.id.lvpoiresult);
		sugAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		// 方向、类型
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 列表点击事件响应
		mlvpoiresult.setOnItemClickListener(itemClickListener);
		mbtnpoiSearch.setOnClickListener(clickListner);

		// 模糊查询关键字建议
		keyWordsView.setAdapter(sugAdapter);
		keyWordsView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// Every non-empty change requests suggestions, including text set by code such as
				// reverse-geocode results.
				if (cs.length() > 0) {
					String city = "上海";
					mSuggestionSearch
							.requestSuggestion((new SuggestionSearchOption())
									.keyword(cs.toString()).city(city));
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu item confirms the current address and finishes the screen.
		performSelectedAddress();
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns whatever the search box holds, which need not match the marker, under the "address"
	 * extra on the starting intent.
	 */
	private void performSelectedAddress(){
		mSelAddress = keyWordsView.getText().toString();
		Bundle bundle = new Bundle();
		bundle.putString("address", mSelAddress);
		Intent intent = getIntent();
		intent.putExtras(bundle);

		// For example, type 2 returns TOUCH_GETOFFADDRESSSELECTED with the address, while an
		// unknown type sets RESULT_OK without the intent, so no address is delivered.
		if (mRequestCode==1){
			setResult(MBCOrderApplication.TOUCH_GETONADDRESSSELECTED, intent);
		}else if (mRequestCode==2){
			setResult(MBCOrderApplication.TOUCH_GETOFFADDRESSSELECTED, intent);
		}else{
			setResult(RESULT_OK);
		}
		finish();
	}
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result != null) {

			// Only the AMBIGUOUS_KEYWORD branch shows a message; every other outcome is silent.
			if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			}
			else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// 检索成功

			} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
				// 检索词有歧义
				String strInfo = "没";
				strInfo += "找到结果";
				Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops location updates, so no further fixes arrive to trigger reverse geocodes.
		mLocClient.stop();
		super.onDestroy();

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A missing or not-found result leaves the list and mresultInfos unchanged.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			return;
		}
		// 获取POI检索结果
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> infos = result.getAllPoi();
			// Kept so a later row click can map its address string back to a location.
			mresultInfos = infos;
			List<String> strs = new ArrayList<String>();
			Iterator<PoiInfo> it = infos.iterator();
			while (it.hasNext()) {
				PoiInfo pi = it.next();
				strs.add(pi.address);
			}
			// POI results use a checked-row layout, while saved addresses use a plain one.
			poiAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_checked, strs);
			mlvpoiresult.setAdapter(poiAdapter);
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			// 当输入关键字在本市没有找到,在其他城市找到结果
			String strInfo = "在";
			// The message lists every suggested city with a comma after each one, including the
			// last.
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		// Replaces the dropdown contents, skipping suggestions that have no key.
		sugAdapter.clear();
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			if (info.key != null)
				sugAdapter.add(info.key);
		}
		sugAdapter.notifyDataSetChanged();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every non-null fix is reverse geocoded, so the box text follows the device while
			// updates keep arriving.
			if (location == null)
				return;
			LatLng point = new LatLng(location.getLatitude(),
					location.getLongitude());

			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 检索失败
			Toast.makeText(SelectAddressActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Jumps without animation to the point at maximum zoom, whereas list picks animate.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				result.getLocation(), mBaiduMap.getMaxZoomLevel()));

		if (mMarker == null) {
			// 定制Marker图标
			OverlayOptions ooA = new MarkerOptions()
					.position(result.getLocation()).icon(bd).zIndex(9)
					.draggable(true);

			mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
			mMarker.setDraggable(true);
			mBaiduMap.setOnMarkerDragListener(markerDragListen);
		} else {
			mMarker.setPosition(result.getLocation());
		}

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 检索失败
			Toast.makeText(SelectAddressActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Setting the text also fires the watcher, which sends a suggestion request.
		keyWordsView.setText(result.getAddress());
	};
}
