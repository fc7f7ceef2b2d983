/*
 * Holds the app-wide session state for the ordering app: the signed-in mobile number, the device
 * id, push-binding ids, and cached order-type and car lists. The two lists are fetched
 * asynchronously through OrderServiceApi, and the name-based lookup methods scan them. Each lookup
 * returns null until the matching fetch has succeeded, so GetOrderTypeList and GetOrdercarList
 * must complete first. onCreate restores the saved login phone, reads the device id and sets up a
 * Baidu LocationClient whose listener passes each fix to registered receivers. It also tracks open
 * activities so they can all be finished together, or the process ended through exit.
 */
package com.example.mbcorderapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.example.mbcorderapp.bean.MBOrderType;
import com.example.mbcorderapp.bean.MBOrderTypeList;
import com.example.mbcorderapp.bean.MBOrdercar;
import com.example.mbcorderapp.bean.MBOrdercarList;
import com.example.mbcorderapp.bean.MBUserAction;
import com.example.mbcorderapp.config.OrderServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.example.mbcorderapp.json.JSONHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class MBCOrderApplication extends Application {
	
	public static final String OrderServicePath = "http://www.ordercar.example:8088/OrderService.asmx";
	public static final String UserServicePath = "http://www.ordercar.example:8088/UserService.asmx";
	public static final String WebSite = "http://www.ordercar.example:8088/";
	public static final String ORDERVERSION = "1";
	/**
	 * Assigned in the constructor, so getInstance returns the object the framework created once
	 * the application has been constructed.
	 */
	private static MBCOrderApplication instance;  
	/**
	 * Filled by addActivity. Entries are removed when an activity is destroyed (via the lifecycle
	 * callback in onCreate) and by clearAllActivity.
	 */
	private List<Activity> mList = new LinkedList<Activity>();  
	private String _orderId = "";
	private String _mobile = "";
	private String _deviceId = "";
	private boolean _pushBind = false;
	private String _pushuserId = "";
	private String _pushchannelId = "";
	private String _pushRequestId = "";
	private int _sysVersion = 0;
	/**
	 * Shared int codes naming which input field was touched or selected; nothing in this class
	 * reads them.
	 */
	public final static int TOUCH_UNKOWN = -1;
	public final static int TOUCH_GETONADDRESS = 1;
	public final static int TOUCH_GETOFFADDRESS = 2;//下车地点
	public final static int TOUCH_ORDERTYPE = 3;//业务类型
	public final static int TOUCH_GETONADDRESSSELECTED = 4;
	public final static int TOUCH_GETOFFADDRESSSELECTED = 5;
	public final static int TOUCH_ORDERTYPESELECTED = 6;
	public final static int TOUCH_FLIGHTNO = 7;
	public final static int TOUCH_FLIGHTNOSELECTED = 8;
	public final static int TOUCH_CARTYPE = 15;
	public final static int CARTYPE_SELECTED = 16;
	/**
	 * Written only by getordercarJsonCallback. It is null before the first parsed response and
	 * after clearOrderInfo.
	 */
	private MBOrdercarList _mbordercarList;
	private MBOrderTypeList _orderTypeList;
	private String _screctKey = "";
	
	private String _mobileType = "Android";
	public MBCOrderApplication(){
		   super();
		   Log.d("MBC", "Application Start");
		   instance = this;  
	}
	
	public   String getOrderId(){
		return _orderId;
	}
	
	public void setOrderId(String id) {
		_orderId = id;
	}
	
	public String getMobile(){
		return _mobile;
	}
	
	/**
	 * Keeps LoginActivity.LoginPhone equal to _mobile; onCreate and clearOrderInfo keep the same
	 * pairing.
	 */
	public void setMobile(String mobile){
		_mobile = mobile;
		LoginActivity.LoginPhone = mobile;
	}
	
	public MBOrderTypeList getOrdertypeList(){
		return _orderTypeList;
	}
	
	/**
	 * Parses the response body into _orderTypeList with Jackson. If parsing throws, the exception
	 * is only printed and the previous list stays in place. The Success() result is not checked
	 * here, but every lookup checks it before scanning.
	 */
	AsyncHttpResponseHandler getordertypeJsonCallback = new AsyncHttpResponseHandler() {
    	
    	public void onStart() {
    		Log.i("MBC", "Start");
    	}
    	
		public void onSuccess(String content) {   
			ObjectMapper mapper = new ObjectMapper();
			try {
				_orderTypeList = mapper.readValue(content, MBOrderTypeList.class);
				
				_orderTypeList.Success();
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
		public void onFinish() {			
		}
	};
	
	/**
	 * Unlike the type callback, this one logs a warning when Success() is false, yet still keeps
	 * the list. The car lookups then return null because they require Success().
	 */
	AsyncHttpResponseHandler getordercarJsonCallback = new AsyncHttpResponseHandler() {
    	
    	public void onStart() {
    		Log.i("MBC", "Start");
    	}
    	
		public void onSuccess(String content) {   
			ObjectMapper mapper = new ObjectMapper();
			try {
				_mbordercarList = mapper.readValue(content, MBOrdercarList.class);
				
				if(!_mbordercarList.Success())
				{
					Log.w("MBC Application ", _mbordercarList.toString());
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
		public void onFinish() {			
		}
	};
	
	/**
	 * Returns before the response arrives, so getOrdertypeList can still be null or stale right
	 * after this call.
	 */
	public void GetOrderTypeList()
	{
		OrderServiceApi.getOrderTypes(getordertypeJsonCallback);	
	}
	
	public void GetOrdercarList()
	{
		OrderServiceApi.getOrdercarList(getordercarJsonCallback);
	}
	/**
	 * Stamps the action with the device id, a blank user number and the current mobile, then posts
	 * it as JSON. A bare handler is passed, so the server's answer is ignored.
	 */
	public void RecordUserAction(MBUserAction action)
	{
		action.setUserField_1(_deviceId);
		action.setUserNo("");
		action.setUserPhoneNum(_mobile);
		OrderServiceApi.createUserAction(JSONHelper.toJson(action), new AsyncHttpResponseHandler());
	}
	
	/**
	 * Stores the push ids only; whether they were sent to the server is tracked separately through
	 * setPushBindSendToServer.
	 */
	public void setPushBind(String userid, String channelid, String requestid)
	{
		_pushuserId = userid;
		_pushchannelId = channelid;
		_pushRequestId = requestid;
	}
	
	/**
	 * MODE_PRIVATE replaces any existing content in the app's private storage. The string is
	 * encoded with the platform default charset, and any exception is printed and swallowed.
	 */
	public void writeFile(String fileName,String writestr) {
			try{
				  FileOutputStream fout =openFileOutput(fileName,MODE_PRIVATE);
				  byte [] bytes = writestr.getBytes();
		
				  fout.write(bytes);
				  fout.close();
			  }
			  catch(Exception e){
				  e.printStackTrace();
			  }
	}
	
	/**
	 * Sizes one buffer from available(), fills it with a single read and decodes it as UTF-8. It
	 * returns "" when the file cannot be opened or read.
	 */
	public  String readFile(String fileName) {
		String res="";  
		try{
		        FileInputStream fin = openFileInput(fileName);
		        int length = fin.available();
		        byte [] buffer = new byte[length];
		        fin.read(buffer);     
		        res = EncodingUtils.getString(buffer, "UTF-8");
		        fin.close();     
		} 
		catch(Exception e){
		    e.printStackTrace();
		        }
		return res;
		}
	
	public String getPhoneDeviceId(){
		return _deviceId;
	}
	public String getPushUserId()
	{
		return _pushuserId;
	}
	public String getPushChannelId()
	{
		return _pushchannelId;
	}
	
	public String getPushRequestId()
	{
		return _pushRequestId;
	}
	
	public void setPushBindSendToServer(boolean bind)
	{
		_pushBind = bind;
	}
	
	public boolean getPushBindSendToServer()
	{
		return _pushBind;
	}
	
	public synchronized static MBCOrderApplication getInstance() {    
	        if (null == instance) {    
	            instance = new MBCOrderApplication();    
	        }    
	        return instance;   
	} 
	 public void addActivity(Activity activity) {    
	        mList.add(activity);  
	 }  
	 
	 public void clearOrderInfo()
	 {
		 _mobile = "";
		 LoginActivity.LoginPhone = "";
		 _orderTypeList = null;
		 _mbordercarList = null;
	 }
	 
	 /**
	  * Walks from the last index down, so remove(i) never shifts an entry that has not yet been
	  * visited.
	  */
	 public void  clearAllActivity(){
		 for (int i = mList.size() - 1; i >=0; i--)
		 {
			 Activity act = mList.get(i);
			 act.finish();
			 mList.remove(i);
		 }
	 }
	 
	 /**
	  * Matches on a substring of the activity's toString(), which by default starts with the class
	  * name. The first match in insertion order wins, and null is returned when nothing matches.
	  */
	 public Activity getActivityByName(String name){
		for (int i = 0; i < mList.size(); i++)
		{
			if(mList.get(i).toString().contains(name)){
				return mList.get(i);
			}
		}
		return null;
	 }
	 
	 /**
	  * getIdentifier returns 0 when no drawable has that name in this package.
	  */
	 public static int GetResourceID(Context context,String imgname)
	 {
		 return context.getResources().getIdentifier(imgname, "drawable", context.getPackageName());
	 }
	    
////////////////////////////////////百度地图的定位相关代码////////////////////////////////////////////////////////////

		/**
		 * 定位扫描的时间间隔（毫秒）
		 */
		public static final int GPSSPAN = 3000;
		/**
		 * Created, and given mMyLocationListener, in onCreate.
		 */
		public LocationClient mLocationClient;
		public MyLocationListener mMyLocationListener;
	

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * RegisterInterface checks indexOf (equals) first, so the same receiver is never added
		 * twice.
		 */
		private List<OnLocationReceived> receivers = new ArrayList<OnLocationReceived>();
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			for(int i = 0; i < receivers.size(); i++)
			{
				 OnLocationReceived locationReceiver = receivers.get(i);
				 locationReceiver.LocationReceived(location);
			}
		}

		public void RegisterInterface(OnLocationReceived ilocationreceiver) {
			if(receivers.indexOf(ilocationreceiver) == -1)
			{
				receivers.add(ilocationreceiver);
			}
		}
		
		public void UnRegisterInterface(OnLocationReceived ilocationreceiver)
		{
			receivers.remove(ilocationreceiver);
		}
	}
	
	/**
	 * Static helper that sets the mode, the coordinate type, a scan span of GPSSPAN (3000 ms) and
	 * address lookup on the given client.
	 */
	public static void InitLocation(LocationClientOption.LocationMode locationMode,String coorType,LocationClient mlocationClient) {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);
		option.setCoorType(coorType);
		option.setScanSpan(GPSSPAN);
		option.setIsNeedAddress(true);
		mlocationClient.setLocOption(option);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// A destroyed activity leaves the list that addActivity filled.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				mList.remove(activity);
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
		
		// Initialises the SDKs with the application context before the LocationClient is built
		// below.
		SDKInitializer.initialize(getApplicationContext());
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// Reads "loginname" from the "LoginActivity" preferences, the same entries ClearUserLogin
		// blanks; when nothing is saved, _mobile becomes "".
		SharedPreferences myPref = getSharedPreferences(
				"LoginActivity", 0);
		String name_str = myPref.getString("loginname", "");	
		_mobile = name_str;
		LoginActivity.LoginPhone = name_str;
		
		 TelephonyManager tm = (TelephonyManager) this.
		 getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);  
		 _deviceId = tm.getDeviceId();
	}

	/*
	 * 应用终止时调用
	 * */
	@Override
	public void onTerminate() {

	}
	
	/*
	 * 低内存时调用
	 * */ 
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		System.gc();
	}
	
	/**
	 * Writes empty strings instead of removing the keys, so the next onCreate restores an empty
	 * mobile.
	 */
	public static void ClearUserLogin(Context context) {
		SharedPreferences remdname = context.getSharedPreferences("LoginActivity", 0);
		SharedPreferences.Editor editor = remdname.edit();
		editor.putString("loginname", "");
		editor.putString("Password", "");
		editor.commit();
	}
	


	//退出应用
	public void exit() {
		// Finishes every tracked activity. System.exit(0) sits in finally, so the process ends
		// even if a finish call throws.
		try {
			for (Activity activity : mList) {
				if (activity != null)
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}
	
	
	public void ShowActivity(Activity view) {
		
	}
	
	/**
	 * Returns the first car whose type name equals typename, scanning in list order. It returns
	 * null when the list is missing, unsuccessful or has no match.
	 */
	public MBOrdercar getFirstcarBytypename(String typename)
	{
		if(_mbordercarList != null && _mbordercarList.Success()){
			for(int i = 0; i < _mbordercarList.getOrderCars().size(); i++)
			{
				MBOrdercar moc = _mbordercarList.getOrderCars().get(i);
				if(moc.getCartypename().equals(typename))
					return moc;
			}
		}
		return null;
	}
	
	/**
	 * Same scan as getFirstcarBytypename, but matched on the car name.
	 */
	public MBOrdercar getOrdercarbyName(String carname)
	{
		if(_mbordercarList != null && _mbordercarList.Success()){
			for(int i = 0; i < _mbordercarList.getOrderCars().size(); i++)
			{
				MBOrdercar moc = _mbordercarList.getOrderCars().get(i);
				if(moc.getCarName().equals(carname))
					return moc;
			}
		}
		return null;
	}
	
	/**
	 * Exact match on the type name. It returns null when the type list is missing, not successful
	 * or has no match.
	 */
	public MBOrderType getOrdertypebyName(String typename)
	{
		if(_orderTypeList != null && _orderTypeList.Success()){
			for(int i = 0; i < _orderTypeList.getOrderTypes().size(); i++)
			{
				MBOrderType mot = _orderTypeList.getOrderTypes().get(i);
				if(mot.getTypeName().equals(typename))
					return mot;
			}
		}
		return null;
	}
	
	public MBOrderType getFirstOrdertypebyCategoryName(String cgname)
	{
		if(_orderTypeList != null && _orderTypeList.Success()){
			for(int i = 0; i < _orderTypeList.getOrderTypes().size(); i++)
			{
				MBOrderType mot = _orderTypeList.getOrderTypes().get(i);
				if(mot.getCategoryname().equals(cgname))
					return mot;
			}
		}
		return null;
	}
	
	/**
	 * Requires both conditions: srcaddr contains the type's search key, and the category equals
	 * categoryname. For example, srcaddr "Airport T2" with search key "Airport" and a matching
	 * category returns that type; a matching key in another category is skipped.
	 */
	public MBOrderType getOderTypeByContaiKey(String srcaddr, String categoryname)
	{
		if(_orderTypeList != null && _orderTypeList.Success()){
			for(int i = 0; i < _orderTypeList.getOrderTypes().size(); i++)
			{
				MBOrderType mot = _orderTypeList.getOrderTypes().get(i);
				if(srcaddr.contains(mot.getSearchKey())&& mot.getCategoryname().equals(categoryname))
				{
					return mot;
				}
			}
		}
		return null;
	}
	
	public String getScrectKey(){
		return _screctKey;
	}
	
	/**
	 * Caches the package versionCode in _sysVersion. On NameNotFoundException it returns the last
	 * cached value, which starts at 0.
	 */
	public int getVersion(Context ctx)
	{
		try {
			PackageInfo pInfo = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), 0);
			_sysVersion = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return _sysVersion;
	}
}
