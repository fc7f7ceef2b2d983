/*
 * Shows a Baidu map that geocodes a fixed city and address and marks the result, or alternatively
 * shows six fixed branch markers. onCreate takes the BaiduMap from the layout's map fragment,
 * creates a GeoCoder with this activity as its listener, and starts the first geocode query. The
 * result arrives asynchronously in onGetGeoCodeResult, which clears the map, adds one marker and
 * centres on it. The two buttons switch views: one re-runs the same query, the other calls
 * AddOverlayToMap. Both views draw with the shared icon bd. Lifecycle calls are forwarded to the
 * fragment, and the geocoder and icon are released in onDestroy.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class MapqueryActivity extends FragmentActivity implements
		OnGetGeoCoderResultListener {
    private Marker mMarker;
    private Marker mMarkerA;
	private Marker mMarkerB;
	private Marker mMarkerC;
	private Marker mMarkerD;
	private Marker mMarkerE;
	private Marker mMarkerF;
    
	BaiduMap mBaiduMap = null;
	SupportMapFragment mapFragment;
	LocationClient mLocClient = null;
	/**
	 * One bitmap serves as the icon for every marker drawn by both views; it is recycled in
	 * onDestroy, so nothing may draw with it after that.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.drag);
	/**
	 * Created in onCreate and released in onDestroy; every geocode query in the activity goes
	 * through this single instance.
	 */
	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	// 公司所在的城市
	public static String CITY = "上海";
	// 公司地址
	public static String COMPAYADDRESS="上海市示例区示例路1号示例出行";
	
	
	Button btnCompany,btnSubCompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapquery);
		
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			MainActivity.setCustomActionBar(this, actionbar,
					R.layout.action_bar_displayinfo);
			TextView actionbar_title = (TextView) actionbar
					.getCustomView().findViewById(R.id.tv_actionbar_title);
			actionbar_title.setText("地图查询");
		}
		
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_selectaddress_display);
		mBaiduMap = mapFragment.getBaiduMap();
		// 地址检索：主要包括正地理编码和逆地理编码
		// 创建检索实例
		mSearch = GeoCoder.newInstance();
		
		// 设置地址检索的监听者
		// 监听函数会在对地理编码查询结束后被执行
		mSearch.setOnGetGeoCodeResultListener(this);
		
		GeoCodeOption option = new GeoCodeOption();
		option.city(CITY);
		option.address(COMPAYADDRESS);
		// Returns at once; the coordinates or a failure arrive later through onGetGeoCodeResult.
		mSearch.geocode(option);
		//显示两个按钮选项，可以显示公司地址，和分公司的地址
		btnCompany = (Button)findViewById(R.id.btn_mapquery_company);
		btnSubCompany = (Button) findViewById(R.id.btn_mapquery_subcompany);
		
		
		
		btnCompany.setOnClickListener(l_company);
		btnSubCompany.setOnClickListener(l_subcompany);
		
	}

	/**
	 * Re-issues the startup query, which also replaces the six branch markers with the single
	 * address marker, because the result handler clears the map first.
	 */
	View.OnClickListener l_company = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//根据地址来显示
			GeoCodeOption option = new GeoCodeOption();
			option.city(CITY);
			option.address(COMPAYADDRESS);
			mSearch.geocode(option);
		}
	};
	
	View.OnClickListener l_subcompany = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//显示分公司的位置
			AddOverlayToMap();
		}
	};
	
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult georesult) {
		// 获取地理编码结果

		if (georesult != null) {
			// The map is cleared before the null check, so an address that cannot be resolved
			// leaves the map empty rather than showing the previous markers.
			try {
				// 将地址解析成地理坐标
				mBaiduMap.clear();
				LatLng ll = georesult.getLocation();
				// 如果无法获取坐标，直接退出返回
				if (ll == null)
					return;
				
				// Marker标记
				OverlayOptions oo = new MarkerOptions()
						.position(georesult.getLocation()).icon(bd).zIndex(4)
						.draggable(false);
				mBaiduMap.addOverlay(oo);
				// 设置地图中心坐标到当前地址
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLngZoom(georesult.getLocation(),
								mBaiduMap.getMaxZoomLevel()));
			} catch (Exception e) {
			}
		}
	}
   /**
    * Clears the map, adds one marker at each of six hard-coded coordinates and keeps each Marker
    * in its own field. The last call decides the final view: it is centred on the Beijing point at
    * zoom 5.
    */
   public void AddOverlayToMap()
   {
	   mBaiduMap.clear();
	    // 定义地图缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(4);
		mBaiduMap.setMapStatus(msu);
		
		// 定义Maker坐标点
		LatLng ll_suzou = new LatLng(31.312178, 120.650676); //苏州
		LatLng ll_nanjin = new LatLng(32.015658, 118.730400); //南京
		LatLng ll_sz=new LatLng(22.544790, 114.087189); //深圳
		LatLng ll_gz =new LatLng(23.146450, 113.350830);//广州
		LatLng ll_bj =new LatLng(39.890585, 116.470588);//北京
		LatLng ll_cd =new LatLng(30.697271, 104.022089);//成都
		
		
		// 构建Marker图标
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions ooA = new MarkerOptions().position(ll_suzou).icon(bd)
				.zIndex(4).draggable(false);
		// 在地图上添加Marker，并显示
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
		OverlayOptions ooB = new MarkerOptions().position(ll_nanjin).icon(bd)
				.zIndex(4); 
		mMarkerB=(Marker)mBaiduMap.addOverlay(ooB);
		OverlayOptions ooC = new MarkerOptions().position(ll_sz).icon(bd)
				.zIndex(4); 
		mMarkerC=(Marker)mBaiduMap.addOverlay(ooC);
		OverlayOptions ooD = new MarkerOptions().position(ll_gz).icon(bd)
				.zIndex(4); 
		mMarkerD=(Marker)mBaiduMap.addOverlay(ooD);
		OverlayOptions ooE = new MarkerOptions().position(ll_bj).icon(bd)
				.zIndex(4); 
		mMarkerE=(Marker)mBaiduMap.addOverlay(ooE);
		OverlayOptions ooF = new MarkerOptions().position(ll_cd).icon(bd)
				.zIndex(4); 
		mMarkerF=(Marker)mBaiduMap.addOverlay(ooF);
		// This status update replaces the zoomTo(4) applied above, so the user sees zoom 5 around
		// the Beijing marker.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll_bj, 5));
   }
	
	/**
	 * Only forward geocoding is ever requested here, so this callback has nothing to handle.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reversresult) {

	}
	
	protected void onResume() {
		// The map fragment is resumed before the activity itself.
		mapFragment.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mapFragment.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The geocoder is released first, then the fragment. The shared icon is recycled last,
		// once no view can draw with it.
		mSearch.destroy();
		mapFragment.onDestroy();
		super.onDestroy();
        bd.recycle();
	}
}
