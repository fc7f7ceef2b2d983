/*
 * Collects the details of one car booking, checks them and posts the order as JSON, showing the
 * server's reply in a dialog. The order kind comes from the fragment arguments and decides which
 * rows are preset or hidden. Touching a field opens a picker activity, and the picked value comes
 * back through setStartAddress, setCartypename, setOrderType or setFlightNo. Once both addresses
 * are set, a driving-route search fills mDistance and then requests a price, and the distance can
 * add a surcharge. A one-shot location fix fills an empty address at startup.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.example.mbcorderapp.bean.MBMessageObj;
import com.example.mbcorderapp.bean.MBOrderPrice;
import com.example.mbcorderapp.bean.MBOrderType;
import com.example.mbcorderapp.bean.MBOrdercar;
import com.example.mbcorderapp.bean.MBOrderclass;
import com.example.mbcorderapp.bean.MBUserAction;
import com.example.mbcorderapp.config.OrderServiceApi;
import com.example.mbcorderapp.datedialog.DateTimePickerDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.example.mbcorderapp.json.JSONHelper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Acts as an OnLocationReceived target for the application's shared location listener;
 * onMainAction from OnMainListener does nothing here.
 */
public class MborderperformFragment extends Fragment implements
		OnMainListener, OnLocationReceived {
	private Button mBtnConfirm;
	/**
	 * Bound to the view edt_orderdetail_cartype in onActivityCreated; holds the pickup date and
	 * time as yyyy-MM-dd HH:mm text written by the date picker.
	 */
	private EditText edtGetondate;

	private EditText edtGetonAddress;
	private EditText edtDestAddress;
	/**
	 * The text is the order type name, and the view's tag carries the matching MBOrderType, which
	 * getFlightType, the touch listeners and onCreateOrderPerform read.
	 */
	private EditText edtOrderType;
	/**
	 * The text is the car name, and the tag carries the MBOrdercar whose car number is sent with
	 * the order.
	 */
	private EditText edtCarType;
	private EditText edtFlightNo;

	private LocationClient mlocationClient;
	
	private List<String> listordertype = new ArrayList<String>();

	/**
	 * These keys serve both the fragment's own arguments (the order kind) and the extras passed to
	 * the picker activities.
	 */
	public static final String BUNDLE_ORDERTYPE       = "ordertype"; 
	public static final String BUNDLE_SRCADDR         = "srcaddr";
	public static final String BUNDLE_ADDRESSTYPE      = "type";
	public static final String BUNDLE_CARFILTER       = "carfilter";
	public static final String BUNDEL_SELECTEADDRESS   = "address";
	
	
	/**
	 * Order kind codes read from the arguments into mCurrentOT; they choose which rows show, which
	 * picker opens and whether the airport surcharge applies.
	 */
	public static final int    OT_UNKOWN    = 0;
	public static final int    OT_MBC       = 1;
	public static final int    OT_SJFW      = 2;    //送机
	public static final int    OT_JJFW      = 3;    //接机
	public static final int    OT_QRFW      = 4;    //全日用车
	public static final int    OT_HCFW      = 5;    //婚车
	public static final int    OT_BRFW      = 6;    //半日用车
	
	/**
	 * Passed as BUNDLE_CARFILTER to the car list when the kind is OT_MBC; the same literal selects
	 * the preset car in onActivityCreated.
	 */
	public static final String OT_MBC_KEY  = "面包车";
	public static final String OT_SJ_KEY   = "送机";
	public static final String OT_JJ_KEY   = "接机";
	
	public static final String    CAR_NO       = "carno";
	
	/**
	 * Can change after creation: for OT_MBC, setOrderType switches it to the airport, full-day or
	 * wedding kind by the chosen category name.
	 */
	public int                 mCurrentOT   = OT_UNKOWN;
	private MBOrderclass          mMborderclass;
	private MBMessageObj          mResultObj;
	
	private RelativeLayout     mOrdertypLayout;
	private RelativeLayout     mDestLayout;
	private RelativeLayout     mGetonLayout;
	private RelativeLayout     mFlightNoLayout;
	private RelativeLayout     mCartypeLayout;

	Activity                   hostActivity;
	
	private String             mGetonDate;
	private String             mGetonTime;
	private String             mGetonAddress;
	private String             mDestAddress;
	private String             mFlightNo;
	private String             mCarType;
	private String             mOrderType;
	private String             mPhoneNum;

	private TextView           mDlgContent;

	/**
	 * Built and shown by initPopupWindow after submission; mDlgContent, taken from its layout, is
	 * what asyncJsonCallback writes into.
	 */
	AlertDialog                ordercreateDlg;

	private OrderPerformActivity.orderPerformTask orderTask = null;
	
	DisplayMetrics metrics = new DisplayMetrics();

	private TextView       tvPrice;
	private TextView       tvPriceDescription;
	
	/**
	 * Both settings are applied to the shared location client by InitLocation.
	 */
	private LocationClientOption.LocationMode   locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String         coorType = "gcj02"; 
	
	/**
	 * Length of the first driving route, set in the route callback; GetOrderPrice divides it by
	 * 1000 to compare it with the airport thresholds. Any exception in that callback resets it to
	 * 0.
	 */
	private int mDistance = 0;    //地址之间的距离

	/**
	 * Text sizes for tvPrice: the large one for the amount, the small one for the multi-line fee
	 * description.
	 */
	public static final float            PRICE_BIG      = 30; 
	public static final float            PRICE_SMALL    = 12;
	
	/**
	 * Handles the reply to the order creation; every outcome is shown as text in the result
	 * dialog.
	 */
	AsyncHttpResponseHandler asyncJsonCallback = new AsyncHttpResponseHandler(){

				@Override
				public void onStart() {
					Log.i("MBCCreateOrder", "Start");
					mDlgContent.setText("订单处理中...");
				}

				@Override
				public void onSuccess(String content) {
					 // The reply body is mapped onto MBMessageObj with Jackson.
					 ObjectMapper   mapper = new ObjectMapper();
					   
					    try {
					    	// If the body cannot be parsed, the dialog shows the failure text of
					    	// onFailure.
					    	mResultObj = mapper.readValue(content, MBMessageObj.class);           
							// On success a fixed confirmation is shown; otherwise the server's own
							// message is embedded in an apology.
							if( mResultObj.Success())
							{
								mDlgContent.setText("  已收到您的订单.\n "+
						    		   "我们的客服人员将在15分钟联系您。\n\n"+
						    		   "预定的订单也会由短信的形式通知到您。\n\n" +
						    		   "谢谢您对示例出行的支持！");
							}else
							{
							mDlgContent.setText(" 很抱歉由于服务器故障："+mResultObj.getMessage()+",我们无法处理您的订单，请致电我们联系。");
							}
							
						} catch (JsonParseException e) {
							e.printStackTrace();
							onFailure(e);
						} catch (JsonMappingException e) {
							e.printStackTrace();
							onFailure(e);
						} catch (IOException e) {
							e.printStackTrace();
							onFailure(e);
						}   
			
				}

				@Override
				public void onFailure(Throwable error) {
					Log.i("MBCCreateOrder", error.toString());
					mDlgContent.setText("无法获取服务器信息，请检查您的网络.");
				}

				@Override
				public void onFinish() {
		
					
				}
		
	};
	
	/**
	 * Hides the action bar and switches the host to the main frame; the cast means the host must
	 * be a MainActivity.
	 */
	private View.OnClickListener l_returnHome = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			hostActivity.getActionBar().hide();
			((MainActivity)hostActivity).setShowView(MainActivity.FRAME_MAINFORM, null);
		}
		
	};
	
	/**
	 * On finger-up opens the car list. It passes the type number of the chosen order type and, for
	 * OT_MBC, the van filter; the result comes back under TOUCH_CARTYPE. Returning false leaves
	 * the event to the view's normal handling.
	 */
	private View.OnTouchListener l_cartypetouch  = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if( event.getAction() == MotionEvent.ACTION_UP)
			{
				Intent intent = new Intent(hostActivity, OrdercarListActivity.class);
				MBOrderType ordertype = (MBOrderType)edtOrderType.getTag();
				if( ordertype != null )
				{
					intent.putExtra(BUNDLE_ORDERTYPE, ordertype.getTypeNo());
				}
				if( mCurrentOT == OT_MBC)
				{
					intent.putExtra(BUNDLE_CARFILTER, OT_MBC_KEY);
				}
				startActivityForResult(intent, MBCOrderApplication.TOUCH_CARTYPE);
			}
			return false;
		}
		
	};
	
	/**
	 * Shared by both address fields and told apart by view identity. The current text goes out as
	 * BUNDLE_SRCADDR, and BUNDLE_ADDRESSTYPE is 1 for pickup and 2 for destination.
	 */
	private View.OnTouchListener l_addresstouch = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if( event.getAction() == MotionEvent.ACTION_UP)
			{
				Intent intent = new Intent();
				
				if( v.equals(edtGetonAddress))
				{
					String src = edtGetonAddress.getText().toString();
					intent.putExtra(BUNDLE_SRCADDR, src);

					// The airport picker is used for the pickup when the kind is airport pickup or
					// the tagged type's category is 接机 (getFlightType 1); otherwise the general
					// address picker is used.
					if( mCurrentOT == OT_JJFW || getFlightType() == 1)
						intent.setClass(hostActivity, SelectairportActivity.class);
					else
						intent.setClass(hostActivity, SelectAddressActivity.class);

					intent.putExtra(BUNDLE_ADDRESSTYPE, 1);
					
					startActivityForResult(intent, MBCOrderApplication.TOUCH_GETONADDRESS);

				}else if( v.equals(edtDestAddress))
					{
					String src = edtDestAddress.getText().toString();
					intent.putExtra(BUNDLE_SRCADDR, src);

					// Mirrors the pickup rule: the airport picker is used for the destination on
					// airport drop-off or category 送机 (getFlightType 2).
					if( mCurrentOT == OT_SJFW || getFlightType() == 2)
						intent.setClass(hostActivity, SelectairportActivity.class);
					else
					    intent.setClass(hostActivity, SelectAddressActivity.class);
					
					intent.putExtra(BUNDLE_ADDRESSTYPE, 2);
					
					startActivityForResult(intent, MBCOrderApplication.TOUCH_GETOFFADDRESS);
				}
			}
			
			return false;
		}
		
	};

	/**
	 * Opens the order type picker, passing the selected car's number under CAR_NO when a car is
	 * already tagged.
	 */
	private View.OnTouchListener l_ordertypetouch  = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if( event.getAction() == MotionEvent.ACTION_UP)
			{
				Intent intent = new Intent();
				intent.setClass(hostActivity, SelectOrdertypeActivity.class);
				if( edtCarType != null)
				{
					MBOrdercar car = (MBOrdercar)edtCarType.getTag();
					if( car != null)
						intent.putExtra(CAR_NO, car.getCarNo());
				}
				startActivityForResult(intent, MBCOrderApplication.TOUCH_ORDERTYPE);
			}
			
			return false;
		}
		
	};
	
	/**
	 * Opens the flight number picker; the value returns through setFlightNo.
	 */
	private View.OnTouchListener  l_flightnotouch  = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if( event.getAction() == MotionEvent.ACTION_UP)
			{
				Intent intent = new Intent();
				intent.setClass(hostActivity, SelectFlightnoActivity.class);
				startActivityForResult(intent, MBCOrderApplication.TOUCH_FLIGHTNO);
			}
			
			return false;
		}
		
	};
	
	/**
	 * Route-search callback shared by setStartAddress and by its own retry; only driving results
	 * are used.
	 */
	OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener(){

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			try{
				// With at least one route, the first route's distance is stored, and if it is
				// positive and both car and order type texts are filled, a price is requested so
				// the surcharge can use the new distance.
				if(  result.getRouteLines() != null && 
					result.getRouteLines().size() > 0){
					mDistance = result.getRouteLines().get(0).getDistance();
					if( mDistance > 0){
						String ordertype = edtOrderType.getText().toString();
						String carType = edtCarType.getText().toString();
						if( !carType.isEmpty() &&!ordertype.isEmpty() )
							GetOrderPrice(ordertype,carType);
					}
				} else{
					// 地址无法直接规划时，用建议的起终点重新搜索
					PoiInfo pi_s = result.getSuggestAddrInfo().getSuggestStartNode().get(0);
					// Without a route, the first suggested start and end points are searched again
					// by coordinates with this same listener. If there are no suggestions, the
					// exception is caught below and the distance becomes 0.
					PoiInfo pi_e = result.getSuggestAddrInfo().getSuggestEndNode().get(0);
					PlanNode stNode = PlanNode.withLocation(pi_s.location);
					PlanNode enNode = PlanNode.withLocation(pi_e.location);
					
					RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
					mSearch.setOnGetRoutePlanResultListener(listener);
					mSearch.drivingSearch((new DrivingRoutePlanOption())
							.from(stNode)
							.to(enNode));
				}
				
			}catch(Exception e){
				mDistance = 0;
			}
		}
		
	};
	
	/**
	 * Stays PRICE_UNKOWN until GetOrderPrice succeeds, which sets PRICE_DISPLAY; l_priceclick then
	 * toggles between the two other states.
	 */
	private int              priceState  = -1;
	private final int        PRICE_UNKOWN    = -1;
	private final int        PRICE_DISPLAY   = 1;
	private final int        PRICE_DESCRIPTION = 2;
	
	// 点击价格在价格与收费说明之间切换
	View.OnClickListener l_priceclick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Example: with a loaded price of 200.0, the first tap shows the four-line fee text in
			// small type and the next tap shows ￥200.0 in large type. In PRICE_UNKOWN a tap does
			// nothing.
			switch( priceState )
			{
			case PRICE_DISPLAY:
			{
				MBOrderPrice obj = (MBOrderPrice)tvPrice.getTag();
				if( obj != null)
				{
					String   description = "可用公里数："+obj.getUseKM()+"\n";
							 description += "可用小时："+ obj.getUseHour()+"\n";
							 description += "超公里费："+obj.getOverKM()+"\n";
							 description += "超小时费:"+obj.getOverHour()+"\n";
					tvPrice.setTextSize(PRICE_SMALL);
					tvPrice.setText(description);
					priceState = PRICE_DESCRIPTION;
				}
			}
				break;
			case PRICE_DESCRIPTION:
			{
				MBOrderPrice obj = (MBOrderPrice)tvPrice.getTag();
				if( obj != null)
				{
					// Reads the stored normal price, which GetOrderPrice may already have raised
					// by the airport surcharge.
					double price = obj.getNormalPrice();
					tvPrice.setTextSize(PRICE_BIG);
					tvPrice.setText("￥"+Double.toString(price));
					priceState = PRICE_DISPLAY;
				}
			}
				break;
			default:
				break;
			}
		}
		
	};
	
	private List<String> cartypelist = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle saveInstancestate)
	{
		// Only inflates the layout; the views are looked up later through the activity in
		// onActivityCreated, so they must be attached to it by then.
		return inflater.inflate(R.layout.activity_orderperform, container, false);
	}
	
	private void initPopupWindow(){
		// The content view is set after show() so the custom layout replaces the dialog's content
		// once the window exists.
		ordercreateDlg = new AlertDialog.Builder( hostActivity ).create();
		ordercreateDlg.show();
		Window window = ordercreateDlg.getWindow();
		window.setContentView(R.layout.carleasing_order_finish);
		
		Button btn  = (Button)window.findViewById(R.id.btn_orderdlg_back);
		mDlgContent = (TextView)window.findViewById(R.id.tv_orderdlg_content);
		// Both dialog buttons return home and cancel the dialog; the detail button also opens the
		// order list.
		btn.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				hostActivity.getActionBar().hide();
				MainActivity.returnHome(hostActivity);
				ordercreateDlg.cancel();
				
			}
		});
		
		Button btn_list = (Button)window.findViewById(R.id.btn_orderdlg_detail);
		btn_list.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				hostActivity.getActionBar().hide();
				MainActivity.returnHome(hostActivity);
				ordercreateDlg.cancel();
				Intent tent = new Intent(hostActivity, OrderListActivity.class);
				startActivity(tent);
			}
			
		});
		
	}
	
	//隐藏航班号
	private void hideFlightNo(){
		mFlightNoLayout.setVisibility(View.GONE);
	}
	

	/**
	 * Guard set when the date picker opens and cleared when a time is set or the picker is
	 * cancelled.
	 */
	boolean showTimeDialog;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hostActivity = getActivity();
		
		ActionBar actionBar = hostActivity.getActionBar();
		if( actionBar != null)
		{
			actionBar.show();
			MainActivity.setCustomActionBar(hostActivity, actionBar, R.layout.action_bar_custom);
			Button btnReturn = (Button)actionBar.getCustomView().findViewById(R.id.btn_actionbar_confirm);
			btnReturn.setOnClickListener(l_returnHome);
			
			TextView titleview = (TextView)actionBar.getCustomView().findViewById(R.id.tv_actionbar_title);
			titleview.setText("预订下单");
		}
		// Arguments must be present, because containsKey is called on them directly; a missing
		// order type key leaves the kind at OT_UNKOWN.
		Bundle bundle = getArguments();
		
		if( bundle.containsKey(BUNDLE_ORDERTYPE))
			mCurrentOT = bundle.getInt(BUNDLE_ORDERTYPE);
		else
			mCurrentOT = OT_UNKOWN;
		
		edtGetondate = (EditText)hostActivity.findViewById(R.id.edt_orderdetail_cartype);
		edtGetonAddress = (EditText)hostActivity.findViewById(R.id.edt_getonAddress);
		edtDestAddress = (EditText)hostActivity.findViewById(R.id.edt_destAddress);
		edtOrderType   = (EditText)hostActivity.findViewById(R.id.edt_order_ordertype);
		edtCarType     = (EditText)hostActivity.findViewById(R.id.edt_order_cartype);
		edtFlightNo	   = (EditText)hostActivity.findViewById(R.id.edt_order_flightno);
		
		tvPriceDescription = (TextView)hostActivity.findViewById(R.id.tv_order_pricedescription);
		
		// Input type none keeps the soft keyboard away, so these fields change only through the
		// pickers, the location fix and the setters.
		edtGetondate.setInputType(InputType.TYPE_NULL);
		edtGetonAddress.setInputType(InputType.TYPE_NULL);
		edtDestAddress.setInputType(InputType.TYPE_NULL);
		edtCarType.setInputType(InputType.TYPE_NULL);
		edtOrderType.setInputType(InputType.TYPE_NULL);
		edtFlightNo.setInputType(InputType.TYPE_NULL);
		
		mGetonLayout   = (RelativeLayout)hostActivity.findViewById(R.id.layoutgetonaddress);
		mDestLayout    = (RelativeLayout)hostActivity.findViewById(R.id.layoutdestaddress);
		mFlightNoLayout = (RelativeLayout)hostActivity.findViewById(R.id.layoutflightno);
		mCartypeLayout  = (RelativeLayout)hostActivity.findViewById(R.id.layoutcartype);
		mOrdertypLayout = (RelativeLayout)hostActivity.findViewById(R.id.layoutordertype);
		
		tvPrice = (TextView)hostActivity.findViewById(R.id.tv_order_displayprice);
		tvPrice.setOnClickListener(l_priceclick);
		
		mBtnConfirm = (Button)hostActivity.findViewById(R.id.btn_PerformOrder);
		
		// Presets by kind. OT_MBC takes the first van and hides the address, flight and car rows.
		// Airport kinds take the first type of their category and hide the type row. Half-day,
		// full-day and wedding kinds preset the type by name and hide the flight and destination
		// rows. OT_UNKOWN presets nothing. If a lookup returns null, the MBC and airport fields
		// stay editable.
		switch( mCurrentOT)
		{
		case    OT_MBC:
		{
		   MBOrdercar orderCar = MBCOrderApplication.getInstance().getFirstcarBytypename("面包车");
		   if( orderCar != null)
		   {
			   edtCarType.setText(orderCar.getCarName());
			   edtCarType.setTag(orderCar);
			   mDestLayout.setVisibility(View.GONE);
			   mGetonLayout.setVisibility(View.GONE);
			   mFlightNoLayout.setVisibility(View.GONE);
			   mCartypeLayout.setEnabled(false);
			   mCartypeLayout.setVisibility(View.GONE);
			   edtCarType.setEnabled(false);
		   }
		}
		   break;
		case    OT_SJFW:
		{
			MBOrderType ordertype = MBCOrderApplication.getInstance().getFirstOrdertypebyCategoryName("送机");
			if( ordertype != null)
			{
				mOrdertypLayout.setVisibility(View.GONE);
				edtOrderType.setText(ordertype.getTypeName());
				edtOrderType.setTag(ordertype);
				edtOrderType.setEnabled(false);
			}
		}
		   break;
		case    OT_JJFW:
		{
			MBOrderType ordertype = MBCOrderApplication.getInstance().getFirstOrdertypebyCategoryName("接机");
			if( ordertype != null)
			{
				mOrdertypLayout.setVisibility(View.GONE);
				edtOrderType.setText(ordertype.getTypeName());
				edtOrderType.setTag(ordertype);
				edtOrderType.setEnabled(false);
			}
		}
			break;
		case    OT_BRFW:
			edtOrderType.setText("半日租车");
			edtOrderType.setTag(MBCOrderApplication.getInstance().getOrdertypebyName("半日租车"));
			edtOrderType.setEnabled(false);
			mOrdertypLayout.setVisibility(View.GONE);
			hideFlightNo();
			hideDestLayout();
			break;
		case    OT_QRFW:
			edtOrderType.setText("全日租车");
			edtOrderType.setTag(MBCOrderApplication.getInstance().getOrdertypebyName("全日租车"));
			edtOrderType.setEnabled(false);
			mOrdertypLayout.setVisibility(View.GONE);
			hideFlightNo();
			hideDestLayout();
			break;
		case    OT_HCFW:
			edtOrderType.setText("婚车服务");
			edtOrderType.setTag(MBCOrderApplication.getInstance().getOrdertypebyName("婚车服务"));
			edtOrderType.setEnabled(false);
			mOrdertypLayout.setVisibility(View.GONE);
			hideFlightNo();
			hideDestLayout();
			break;
		}
		edtCarType.setOnTouchListener(l_cartypetouch);
		
		// The client and listener are shared application objects; registering here makes
		// LocationReceived fire, and onDestroy or the first fix unregisters it.
		mlocationClient = MBCOrderApplication.getInstance().mLocationClient;
		MBCOrderApplication.getInstance().mMyLocationListener.RegisterInterface(this);
		
		
		edtGetondate.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				// The flag stops repeated touches from stacking several
				// pickers. It is cleared only when a time is set or the dialog is cancelled.
				if( (motionevent.getAction()==MotionEvent.ACTION_DOWN) & !showTimeDialog)
				{
					showTimeDialog = true;
					showDateDialog();
				}
				// Consuming every touch stops the field from taking focus or a cursor; only the
				// picker changes it.
				return true;
			}
		});
		
		edtGetonAddress.setOnTouchListener(l_addresstouch);
		edtDestAddress.setOnTouchListener(l_addresstouch);
		edtOrderType.setOnTouchListener(l_ordertypetouch);
		edtFlightNo.setOnTouchListener(l_flightnotouch);
		
		hostActivity.findViewById(R.id.btn_PerformOrder).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onCreateOrderPerform(view);
					}
				});
		
		tvPrice.setText("￥ --");
		
		// Options must be applied before start() for the scan span and address flag to take
		// effect.
		InitLocation();

		if (!mlocationClient.isStarted())
			mlocationClient.start();
		
		
	}

	private void hideDestLayout(){
		mDestLayout.setVisibility(View.GONE);
	}

	
	/**
	 * Opens the picker at the current time; the chosen value is written in getStringDate's format.
	 */
	public void showDateDialog() {
		DateTimePickerDialog dialog = new DateTimePickerDialog(hostActivity,
				System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				edtGetondate.setText(getStringDate(date));
				showTimeDialog = false;
			}
		});
		
		dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				showTimeDialog = false;
			}
		});
		
		dialog.show();
	}

	public static String getStringDate(Long date) {
		// Same pattern that onCreateOrderPerform parses, so a picked value always parses back.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(date);
	}
	
	
    public void InitLocation(){
	    	///百度定位
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType(coorType);//可选，默认gcj02，设置返回的定位结果坐标系
		// GPSSPAN sets the request interval; the client is stopped after the first fix that has an
		// address.
		option.setScanSpan(MBCOrderApplication.GPSSPAN);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		mlocationClient.setLocOption(option);
    }

    /*根据名称获取机场的类型,1--接机，2--送机
     * return 1：接机;2:送机
     * */
    private int getFlightType()
    {
     	// Returns 0 when no type is tagged or its category is neither airport one.
     	MBOrderType ordertype = (MBOrderType)edtOrderType.getTag();
    	if( ordertype != null)
    	{
    		String categoryName = ordertype.getCategoryname();
    		
    		if(categoryName.equals("接机"))
    			return 1;
    		if( categoryName.equals("送机"))
    			return 2;
    	}
    	return 0;
    }
	
	public void onCreateOrderPerform(View view)

	{
		boolean cancel = false;
		View focusView = null;
		
		// Disabled first so repeated taps cannot submit twice; each early exit re-enables it, and
		// a successful submission leaves it disabled.
		mBtnConfirm.setEnabled(false);

		EditText txt_getonDate = (EditText)hostActivity.findViewById(R.id.edt_orderdetail_cartype);
		mGetonDate = txt_getonDate.getText().toString();
		if( TextUtils.isEmpty(mGetonDate))
		{
			this.edtGetondate.setError("请输入上车日期");
			focusView = edtGetondate;
			cancel = true;
		}
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date;
		// The combined text is split into separate date and time strings for the order.
		if (!TextUtils.isEmpty(mGetonDate)) try {
			date = format.parse(mGetonDate);
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat timeFormat = new SimpleDateFormat("HH:mm");
			mGetonDate = dateFormat.format(date);
			mGetonTime = timeFormat.format(date);
			
			Date currentdate = new Date(System.currentTimeMillis());
			// Rejects a time earlier than now. Parsed minutes have zero seconds, so choosing 10:00
			// at 10:00:30 is rejected.
			if( currentdate.compareTo(date)>0)
			{
				this.edtGetondate.setError("输入日期必须大于当前日期");
				focusView = edtGetondate;
				cancel = true;
			}
			
		} catch (ParseException e) {
			this.edtGetondate.setError("日期格式错误");
			cancel = true;
		}
		

		EditText txt_getonAddress = (EditText)hostActivity.findViewById(R.id.edt_getonAddress);
		if(txt_getonAddress != null )
		{
		 mGetonAddress = txt_getonAddress.getText().toString();
		 if( TextUtils.isEmpty(mGetonAddress))
		 {
			 focusView = txt_getonAddress;
			 txt_getonAddress.setError("请输入上车地点");
			 cancel = true;
		 }
		}
		EditText txt_destAddress = (EditText)hostActivity.findViewById(R.id.edt_destAddress);
		if( txt_destAddress != null)
		{
		mDestAddress = txt_destAddress.getText().toString();
	    // A destination is required only for airport drop-off and pickup.
	    if( TextUtils.isEmpty(mDestAddress) && (mCurrentOT == OT_SJFW || mCurrentOT == OT_JJFW))
	    {
	    	focusView = txt_destAddress;
	    	txt_destAddress.setError("请输入下车地点");
	    	cancel = true;
	    }
		}
		EditText txt_FlightNo = (EditText)hostActivity.findViewById(R.id.edt_order_flightno);
		mFlightNo = txt_FlightNo.getText().toString();

		mPhoneNum = MBCOrderApplication.getInstance().getMobile();
		
		MBUserAction action = new MBUserAction();
		action.setAction("下定单");
		action.setState(0);
		// The user action is recorded before the tags are checked, so it is logged even when the
		// order is not sent.
		MBCOrderApplication.getInstance().RecordUserAction(action);
		try{
  	    	// Either missing tag throws a NullPointerException, which triggers the toast and an
  	    	// early return before the other errors are shown.
  	    	MBOrderType type = (MBOrderType)edtOrderType.getTag();
	    	  MBOrdercar car = (MBOrdercar)edtCarType.getTag();
	    	  mCarType   = car.getCarNo();
	    	  mOrderType = type.getTypeNo();

	    
		}catch(Exception e)
		{
			Toast toast=Toast.makeText(view.getContext(), "请选择车型和用途",Toast.LENGTH_LONG); 
			toast.show();
			mBtnConfirm.setEnabled(true);
			return;
		}
		
		
		if(cancel)
		{
			focusView.requestFocus();
			mBtnConfirm.setEnabled(true);
		}else
		{
			// Fixed fields for a new order: id 0, state 1, zero prices and status 0; the version
			// and key come from the application.
			mMborderclass = new MBOrderclass();
			mMborderclass.setOrderMobile(mPhoneNum);
			mMborderclass.setGetonDate(mGetonDate);
			mMborderclass.setGetonTime(mGetonTime);
			mMborderclass.setGetonAddress(mGetonAddress);
			mMborderclass.setDestAddress(mDestAddress);
			mMborderclass.setFlightNo(mFlightNo);
			mMborderclass.setCarType(mCarType);
			mMborderclass.setOrderType(mOrderType);
			mMborderclass.setID(0);
			mMborderclass.setState(1);
			mMborderclass.setStartPrice(0);
			mMborderclass.setFinalPrice(0);
			mMborderclass.setOrderStatus(0);
			mMborderclass.setVersion(MBCOrderApplication.ORDERVERSION);
			mMborderclass.setSecretKey( MBCOrderApplication.getInstance().getScrectKey());
			
			String orderjson = JSONHelper.toJson(mMborderclass);
			
		  //提交数据转入自己的服务器
			
		   OrderServiceApi.CreateOrder(orderjson, asyncJsonCallback);
		   //跳出对话框
		   initPopupWindow();
		}
	}
	
	/**
	 * The request code picks which field receives the address. On airport kinds, the order type is
	 * re-derived from the airport name. When both addresses are filled, a driving search starts
	 * and fills mDistance through listener.
	 */
	public void setStartAddress(int requestcode,String addr)
	{
		if( edtGetonAddress != null && requestcode == MBCOrderApplication.TOUCH_GETONADDRESSSELECTED)
		{
			edtGetonAddress.setText(addr);
			if( mCurrentOT == OT_JJFW ) //选择的是机场
			{
				MBOrderType ordertype = MBCOrderApplication.getInstance().getOderTypeByContaiKey(addr, "接机");
				if( ordertype != null)
				{
					edtOrderType.setText(ordertype.getTypeName());
					edtOrderType.setTag(ordertype);
				}
			}
		}else if( edtDestAddress != null && requestcode == MBCOrderApplication.TOUCH_GETOFFADDRESSSELECTED)
		{
			edtDestAddress.setText(addr);
			if( mCurrentOT == OT_SJFW) //选择的是机场
			{
				MBOrderType ordertype = MBCOrderApplication.getInstance().getOderTypeByContaiKey(addr, "送机");
				if( ordertype != null)
				{
					edtOrderType.setText(ordertype.getTypeName());
					edtOrderType.setTag(ordertype);
				}
			}
		}

		String getAddr = edtGetonAddress.getText().toString();
		String offAddr = edtDestAddress.getText().toString();

		if( getAddr.length() > 0 && offAddr.length() > 0){
			RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
			mSearch.setOnGetRoutePlanResultListener(listener);

			// Both ends are looked up by place name inside the fixed city string, not by
			// coordinates.
			PlanNode stNode = PlanNode.withCityNameAndPlaceName("上海", getAddr);
			PlanNode enNode = PlanNode.withCityNameAndPlaceName("上海", offAddr);
			mSearch .drivingSearch((new DrivingRoutePlanOption())
					.from(stNode)
					.to(enNode));
		}

	}
	
	/**
	 * Stores the picked car and requests a price when an order type is already named.
	 */
	public void setCartypename(int requestcode,String cartype,MBOrdercar ordercar)
	{
		if( edtCarType != null ){
			edtCarType.setText(cartype);
			edtCarType.setTag(ordercar);
			String orderType = edtOrderType.getText().toString();

			if( !orderType.isEmpty() ){
				GetOrderPrice(orderType,cartype);
			}
		}
	}
	
	
	/**
	 * Stores the picked type. For OT_MBC, its category switches the kind and the rows shown.
	 * Example: choosing 接机 moves the current pickup text into the destination and clears the
	 * pickup, because the pickup becomes the airport.
	 */
	public void setOrderType(int requestcode,String ordertype,MBOrderType typeclass)
	{
		if( edtOrderType != null)
		{
			edtOrderType.setText(ordertype);
			edtOrderType.setTag(typeclass);
			if( mCurrentOT == OT_MBC)
			{
		        if( typeclass.getCategoryname().equals("接机"))
		        {
		        	mGetonLayout.setVisibility(View.VISIBLE);
		        	mDestLayout.setVisibility(View.VISIBLE);
		        	mFlightNoLayout.setVisibility(View.VISIBLE);;
		        	edtDestAddress.setText(edtGetonAddress.getText().toString());
		        	edtGetonAddress.setText("");
		        	mCurrentOT = OT_JJFW;
		        }
		        if( typeclass.getCategoryname().equals("送机"))
		        {
		        	mGetonLayout.setVisibility(View.VISIBLE);
		        	mDestLayout.setVisibility(View.VISIBLE);
		        	mFlightNoLayout.setVisibility(View.VISIBLE);;
		        	mCurrentOT = OT_SJFW;
		        }
		        if( typeclass.getCategoryname().equals("日租车"))
		        {
		        	mGetonLayout.setVisibility(View.VISIBLE);
		        	mDestLayout.setVisibility(View.GONE);
		        	mFlightNoLayout.setVisibility(View.GONE);;
		        	mCurrentOT = OT_QRFW;
		        }
		        if( typeclass.getCategoryname().equals("婚车"))
		        {
		        	mGetonLayout.setVisibility(View.VISIBLE);
		        	mDestLayout.setVisibility(View.GONE);
		        	mFlightNoLayout.setVisibility(View.GONE);;
		        	mCurrentOT = OT_HCFW;
		        }

			}
			
			//根据订单类型设置显示价格
			String carType = edtCarType.getText().toString();
			if( !carType.isEmpty() ){
				GetOrderPrice(ordertype,carType);
			}
		}
	}

	/**
	 * Requests the base price for the type and car names; the result is tagged on tvPrice for the
	 * description toggle.
	 */
	public void GetOrderPrice(String ordertype,String carType)
	{
		OrderServiceApi.getOrderprice(ordertype,carType, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				 ObjectMapper   mapper = new ObjectMapper();
					
					try {
						MBOrderPrice obj = mapper.readValue(content, MBOrderPrice.class);
						if( obj.Success())
						{
							double price = obj.getNormalPrice();
							tvPrice.setTextSize(PRICE_BIG);
							tvPrice.setText("￥"+Double.toString(price));
							tvPrice.setTag(obj);
							priceState  = PRICE_DISPLAY;

							// This text goes to the separate description view and uses the Str
							// getters, unlike the tap toggle.
							String   description = "可用公里数："+obj.getUseKMStr()+" ";
									 description += "可用小时："+ obj.getUseHourStr()+"\n";
									 description += "超公里费："+obj.getOverKM()+" ";
									 description += "超小时费:"+obj.getOverHour()+"\n ";
							
											 
							// Surcharge example: the type name contains 浦东 and mDistance is
							// 62,400, so miles is 62 and the fee is (int)(overKmValue × 12); with
							// 3.5 that is 42, turning 200.0 into 242.0. For 虹桥 the threshold is
							// 30.
							if(  mCurrentOT == OT_SJFW || mCurrentOT == OT_JJFW){
								int miles = mDistance/1000;

								String orderType = edtOrderType.getText().toString();

								if(orderType.contains("浦东")&& miles > 50){
									price += (int) (obj.getOverKmValue() * (miles - 50));
									description += "目前的地址超出接送机的标准收费范围";
								}else if(orderType.contains("虹桥")&& miles > 30){
									price += (int) (obj.getOverKmValue() * (miles - 30));
									description += "目前的地址超出接送机的标准收费范围";
								}
								tvPrice.setTextSize(PRICE_BIG);
								tvPrice.setText("￥"+Double.toString(price));
								obj.setNormalPrice(price); // a tap back on the description shows this total
								tvPrice.setTag(obj);
							}
							tvPriceDescription.setText(description);
						}else{
							// An unsuccessful reply or an unparsable body shows "--" and leaves
							// priceState unchanged.
							tvPrice.setText("--");
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
						tvPrice.setText("--");
					} catch (JsonMappingException e) {
						e.printStackTrace();
						tvPrice.setText("--");
					} catch (IOException e) {
						e.printStackTrace();
						tvPrice.setText("--");
					}
			}
			
		});
	}
	
	/**
	 * Writes the picked flight number; it is sent as typed, with no validation.
	 */
	public void setFlightNo(int requestCode,String flightno){
		if( edtFlightNo != null){
			edtFlightNo.setText(flightno);
		}
	}
	
	@Override
	public void onMainAction() {
		
	}

	@Override
	public void onDestroy() {
		// Unregisters here as well, in case no fix with an address arrived.
		MBCOrderApplication.getInstance().mMyLocationListener.UnRegisterInterface(this);
		super.onDestroy();
	}

	@Override
	public void LocationReceived(BDLocation bdlocation) {
		// Only a fix with an address is used. Airport pickup fills the destination and every other
		// kind fills the pickup; then the listener is removed and the client stopped, so the field
		// is filled once.
		if( bdlocation.hasAddr())
		{
		   switch(mCurrentOT)
		   {
		   case OT_JJFW:   ///接机的时候
		    	edtDestAddress.setText(bdlocation.getAddrStr());
		    	break;
		   default:
			   edtGetonAddress.setText(bdlocation.getAddrStr());
			   break;
		   }
		   MBCOrderApplication.getInstance().mMyLocationListener.UnRegisterInterface(this);
		   if( mlocationClient.isStarted()) 
			   mlocationClient.stop();
		}
	}

	
}
