/*
 * Hosts the app's main screen: a left sliding menu plus one container, main_container, whose
 * fragment is swapped between the car-leasing home page, an order form and a page viewer.
 * currentFragIndex records which page is showing. setShowView, the click listeners and returnHome
 * update it, it survives recreation through the saved-state bundle, and canceldialog reads it to
 * choose between leaving the app and going home. onCreate also loads shared car and order-type
 * lists, starts push notifications when needed and asks the server about unrated orders.
 * onActivityResult routes picker results into the order form.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.example.mbcorderapp.bean.MBOrderType;
import com.example.mbcorderapp.bean.MBOrdercar;
import com.example.mbcorderapp.bean.MBUserAction;
import com.example.mbcorderapp.config.OrderServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.example.mbcorderapp.slidingmenu.lib.SlidingMenu;
import com.example.mbcorderapp.view.CarLeasingMainPage;

public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	
	/**
	 * Static, so it holds the menu of the most recently created instance; initSlidingMenu assigns
	 * it and the menu's page handlers close it through showContent.
	 */
	public static SlidingMenu menu;
	public static Fragment[] mainFragments;
	/**
	 * Page ids stored in currentFragIndex; setShowView, SwitchButtonState and canceldialog compare
	 * against these three distinct values (1, 2, 3).
	 */
	public static int FRAME_ORDERFORM  		= 0x00000001;
	public static int FRAME_MAINFORM   		= 0x00000002;
	public static int FRAME_DISPLAYABOUT       = 0x00000003;
	/**
	 * Intent extra key from which onCreate reads the version name shown in the menu.
	 */
	public static String  BUNDLE_VERSION       = "versionname";
	public static String  FORMNAME          	= ".MainActivity";
	/**
	 * Starts on the home page, is written on each page switch and is restored from saved state in
	 * onCreate.
	 */
	int currentFragIndex = FRAME_MAINFORM;     /// 当前Frame的页面编号
    boolean mReturnHome;
    Button btnMyOrder,btnAssociate;
    Button btnGoHome,btnDisplay;
    private FragmentTransaction transaction;
    private String  mversionName;
    private Button wallet;       /// 账户
    private Button introduction; /// 功能介绍
    private Button help; /// 服务指引
    private Button chain; /// 链式世界
    private Button main;  /// 服务选择
    private Button contact;
    private Button btncxbj;  /// 车型报价
    private MainActivity  context;
    private LinearLayout mbuttonLayout;
    private CarLeasingMainPage carLeasingMainPage;
    private MborderperformFragment morderperformPage; 
    /**
     * 
     * <p> 设置Title </p>
     * 
     * @param view
     * @param actionBar
     * @param resId
     * @Return void 返回类型
     */
    public static void setCustomActionBar(Activity view,ActionBar actionBar,int resId) {
		//创建actionbar的LayoutParams
		ActionBar.LayoutParams lp =  new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, 
				ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);		
		// Inflated with no parent, so the layout params below size the view: it fills the bar and
		// is centered.
		View viewTitleBar = view.getLayoutInflater().inflate(resId, null);
	    actionBar.setCustomView(viewTitleBar, lp);		
	    actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setDisplayShowTitleEnabled(false);
	    // Replaces every display flag with custom-view only, so home and title stay hidden along
	    // with the two calls above.
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    actionBar.setDisplayShowCustomEnabled(true);
	}
	
    /**
     * 
     * <p> 返回到主页 </p>
     * 
     * @param view
     * @Return void 返回类型
     */
    public static void returnHome(Activity view) {
    	 // Always builds a fresh main page in main_container. The caller must be a
    	 // MainActivity or the cast throws ClassCastException. The host's currentFragIndex
    	 // follows to the main page.
    	 CarLeasingMainPage carLeasingMainPage = new CarLeasingMainPage();
		FragmentActivity fview = (FragmentActivity)view;
		fview.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, carLeasingMainPage).commit();
		((MainActivity) fview).currentFragIndex = FRAME_MAINFORM;
    }
         
    /**
     * Order id parsed by checkcallback and handed to the evaluation screen by l_evaluate; null
     * until a positive response arrives.
     */
    private String mEvaluateOrderId;
    AsyncHttpResponseHandler checkcallback = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			// Any response containing the substring "true" counts as having unrated orders; the
			// order id follows the "|". No dialog is shown for other responses.
			if (content.contains("true")) {
				// The id is the text after the first '|', e.g. "true|123" gives "123"; with no '|'
				// indexOf returns -1 and the whole response is kept.
				mEvaluateOrderId = content.substring(content.indexOf('|') + 1);
				/// 需要评价
				 AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				 builder.setTitle("系统提示")
						.setMessage("您有未评价的订单")
						.setPositiveButton("评价获好礼", l_evaluate)
						.show();
			}
		}
    };
    
    public DialogInterface.OnClickListener l_evaluate = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(MainActivity.this,
					ServiceEvaluateActivity.class);
			// Carries the id under "orderid"; the dialog that calls this is shown only after
			// mEvaluateOrderId has been set.
			intent.putExtra("orderid", mEvaluateOrderId);
			startActivity(intent);
		}
	};
	
	/// 显示订单列表
	public View.OnClickListener l_myorders = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The index is set before SwitchButtonState so the order button gets its highlighted
			// icon.
			currentFragIndex = FRAME_ORDERFORM;
			SwitchButtonState();
			MBOrderListFragment listformfragment = new MBOrderListFragment();
			// onNewIntent does not replace the activity's intent, so these are the extras the
			// activity was launched with.
			listformfragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_container, listformfragment).commit();
		}
	};
	
	/// 显示关于页面
	public View.OnClickListener l_displayabout = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentFragIndex = FRAME_DISPLAYABOUT;
			SwitchButtonState();
			DisplayaboutFragment disaboutFragment = new DisplayaboutFragment();
			disaboutFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_container, disaboutFragment).commit();
		}
	};
	
	public View.OnClickListener l_goHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the index and the button icons change; the fragment in main_container is left
			// as it is.
			currentFragIndex = FRAME_MAINFORM;
			SwitchButtonState();
		}
	};
	
	public View.OnClickListener l_associate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sets only the index, with no fragment change and no icon refresh.
			currentFragIndex = FRAME_DISPLAYABOUT;
		}
	};
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must supply main_container, which every page switch in this class targets.
		setContentView(R.layout.carleasing_page);	
		Resources resource = getResources();
		// Asks the application object for the shared car and order-type lists before any page that
		// may use them is built.
		MBCOrderApplication.getInstance().GetOrdercarList(); //获取车辆信息
		MBCOrderApplication.getInstance().GetOrderTypeList(); //获取类型信息
		// mversionName must be set before initSlidingMenu, which reads it for the version label;
		// the intent extra takes priority over the installed version value.
		if (getIntent().hasExtra(BUNDLE_VERSION)) {
			mversionName = getIntent().getStringExtra(BUNDLE_VERSION);
		} else {
			UpdateManager  updManager = new UpdateManager(this,null);		
			mversionName = updManager.getCurVersionValue();
		}
		initSlidingMenu();		
		 carLeasingMainPage = new CarLeasingMainPage();
		carLeasingMainPage.setArguments(getIntent().getExtras());	
		// add, not replace, because the container starts empty in this layout.
		// A recreated activity keeps the page restored into the container, and its index.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, carLeasingMainPage).commit();		
		else
			currentFragIndex = savedInstanceState.getInt("currentFragIndex", FRAME_MAINFORM);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		// 初始化Push 
		String packName = getPackageName();
		// Push start-up and the custom notification style run only while the application reports
		// the binding has not yet been sent to the server; onNewIntent repeats the same steps.
		if (!MBCOrderApplication.getInstance().getPushBindSendToServer())
		{	
			PushManager.startWork(getApplicationContext(),
			0, 
			Utils.getMetaValue(this, "com.baidu.pushservice.api_key"));
			// Push: 设置自定义的通知样式
			CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
			getApplicationContext(),resource.getIdentifier("notification_custom_builder", "layout", packName),
	        resource.getIdentifier("notification_icon", "id", packName),
	        resource.getIdentifier("notification_title", "id", packName),
	        resource.getIdentifier("notification_text", "id", packName));
			// The resource ids passed above are found by name, and getIdentifier yields 0 for any
			// absent name; these flags make a tapped notification clear itself and use the default
			// sound and vibration.
			cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
			cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
			| Notification.DEFAULT_VIBRATE);
			cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
			cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", packName));
			// 通知栏样式设置为自定义的通知栏样式
			PushManager.setNotificationBuilder(this, 1, cBuilder);
		}
		// Registers this activity in the application object's activity list.
		MBCOrderApplication.getInstance().addActivity(this);
		String  OrderMobile = MBCOrderApplication.getInstance().getMobile();
		// The unrated-order check is sent only when a mobile number is stored; its answer arrives
		// later in checkcallback.
		if (!OrderMobile.isEmpty())
		{
			OrderServiceApi.checkOrderEvaluate(OrderMobile, checkcallback);
		}
	}
		
	  /**
     * 
     * <p> 初始化侧形菜单 </p>
     * 
     * @Return void 返回类型
     */	
	private void initSlidingMenu() {
		// Assigns the static menu field; each onCreate replaces it with a menu tied to the new
		// instance.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		// 设置触摸屏幕的模式
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		// 设置滑动菜单视图的宽度
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出效果的值
		menu.setFadeDegree(0.35f);
		/**
		 * SLIDING_CONTENT ： 滑动的Activity范围
		 * SLIDING_WINDOW ： 包含标题栏的，也就是桌面背景顶部 
		 */
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// 为侧滑菜单设置布局
		menu.setMenu(R.layout.carleasing_menu);			
		 // findViewById can reach menu widgets because setMenu has already inflated the menu
		 // layout into this window; the label keeps its layout text when the version name is
		 // empty.
		 TextView tv = (TextView) findViewById(R.id.tv_menu_versioncode);
		if (tv != null) {
			if (!mversionName.isEmpty())
			{
				tv.setText("版本号:V" + mversionName);
			}
		}	
		// Each page button here puts a "Page" address into a Bundle for DisplayaboutFragment,
		// switches through setShowView and then closes the menu with showContent.
		introduction = (Button) findViewById(R.id.introduction);
		introduction.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Bundle argument = new Bundle();
				argument.putString("Page", "file:///android_asset/about.html");
				setShowView(MainActivity.FRAME_DISPLAYABOUT,argument);
			    menu.showContent();
			}
		});	
		help= (Button) findViewById(R.id.help);
		help.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle argument = new Bundle();
				argument.putString("Page", "file:///android_asset/fwgz.html");
				setShowView(MainActivity.FRAME_DISPLAYABOUT,argument);
				menu.showContent();					
			}
			
		});		
		chain= (Button) findViewById(R.id.chain);
		chain.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle argument = new Bundle();
				argument.putString("Page", "file:///android_asset/lsqy.html");
				setShowView(MainActivity.FRAME_DISPLAYABOUT,argument);
				menu.showContent();					
			}
			
		});	
		// Shows a fresh home page with no arguments, whereas onCreate passes the intent extras to
		// it.
		main= (Button) findViewById(R.id.main);
		main.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setShowView(MainActivity.FRAME_MAINFORM,null);
				menu.showContent();
			}			
		});		
		// Opens the wallet as a separate activity; the menu stays open and main_container is
		// untouched.
		wallet = (Button) findViewById(R.id.btn_mywallet);
		wallet.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,MyWalletListActivity.class);
		        startActivity(intent);
			}			
		});	
		btncxbj = (Button) findViewById(R.id.btn_cxbj);
		btncxbj.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle argument = new Bundle();
				argument.putString("Page", "http://www.company.example:8088/carprice.html");
				setShowView(MainActivity.FRAME_DISPLAYABOUT,argument);
				menu.showContent();
			}			
		});		
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			public void onClosed() {				
			}
		});			
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
		 
			public void onOpened() {
			}
		});		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key that onCreate reads back when savedInstanceState is non-null.
		outState.putInt("currentFragIndex", currentFragIndex);
	}
	
	private void initContentPage() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long arg3) {
		
	}
	
	
	@Override
	public void onClick(View v) {
		
	}
		
	
	/**
	 * 
	 * <p> 设置显示的Fragment </p>
	 * 
	 * @param index
	 * @param argments
	 * @Return void 返回类型
	 */
	public void setShowView(int index, Bundle argments) {  
		// A new transaction per call; the three indexes are distinct, so at most one branch
		// replaces main_container and commits. For any other index nothing is committed and
		// currentFragIndex keeps its value.
		transaction = getSupportFragmentManager().beginTransaction();
		if (index == FRAME_ORDERFORM) {
			MborderperformFragment fragment = new MborderperformFragment();
			fragment.setArguments(argments);
			transaction.replace(R.id.main_container, fragment).commit();
			currentFragIndex = FRAME_ORDERFORM;
		}
		 
		if (index == FRAME_DISPLAYABOUT) {
			DisplayaboutFragment fragment = new DisplayaboutFragment();
			fragment.setArguments(argments);
			currentFragIndex = FRAME_DISPLAYABOUT;
			transaction.replace(R.id.main_container, fragment).commit();	
			
		}
		if (index == FRAME_MAINFORM) {
			CarLeasingMainPage fragment = new CarLeasingMainPage();
			// argments is null when called from the menu's home button or from canceldialog.
			fragment.setArguments(argments);
			transaction.replace(R.id.main_container, fragment).commit();
			currentFragIndex = FRAME_MAINFORM; 
		} 
	}
		
	/**
     * 
     * <p> 切换按纽状态 </p>
     * 
     * @Return void 返回类型
     */
    public void SwitchButtonState() {
    	// Resets all four buttons to their plain icons first, so only the branch matching
    	// currentFragIndex below leaves a highlighted icon.
    	Drawable drawable = getResources().getDrawable(R.drawable.home);
    	btnGoHome.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        drawable = getResources().getDrawable(R.drawable.order);
        btnMyOrder.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);	
        drawable = getResources().getDrawable(R.drawable.fwgf);
        btnDisplay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        drawable = getResources().getDrawable(R.drawable.tel);
        btnAssociate.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        
        if (currentFragIndex == FRAME_MAINFORM) {
        	 Drawable drawb = getResources().getDrawable(R.drawable.home_b);
        	 btnGoHome.setCompoundDrawablesWithIntrinsicBounds(null, drawb, null, null);
        }
        if (currentFragIndex == FRAME_ORDERFORM) {
        	 Drawable drawb = getResources().getDrawable(R.drawable.order_b);
        	 btnMyOrder.setCompoundDrawablesWithIntrinsicBounds(null, drawb, null, null);
        }
        if (currentFragIndex == FRAME_DISPLAYABOUT) {
	   		 Drawable drawb = getResources().getDrawable(R.drawable.fwgf_b);
	   		 btnDisplay.setCompoundDrawablesWithIntrinsicBounds(null, drawb, null, null);
        }
        if (currentFragIndex == 4) {
	   		 Drawable drawb = getResources().getDrawable(R.drawable.tel_b);
	   		 btnAssociate.setCompoundDrawablesWithIntrinsicBounds(null, drawb, null, null);
	    }
    	
    }
    
    /**
     * 
     * <p> 显示订单具体内容 </p>
     * 
     * @Return void 返回类型
     */
    public void onShowOrderPerform() {
    	Intent tent = new Intent();
    	tent.setClass(this, OrderPerformActivity.class);
    	startActivity(tent);
    }
	  
	/**
	 * 
	 * <p> 设置底部按钮的可见性 </p>
	 *
	 * @param visibility
	 * @Return void 返回类型
	 */
	public void HideButtomButton(int visibility) {
		// Does nothing while mbuttonLayout is null; the value goes to setVisibility, so it should
		// be View.VISIBLE, INVISIBLE or GONE.
		if (mbuttonLayout != null) {
			mbuttonLayout.setVisibility(visibility);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// 如果Push绑定尚未发送到服务器，则重新启动Push
		
		String action = intent.getAction();
		// Only this action triggers push start-up, and only while the binding is still unsent, the
		// same check onCreate makes.
		if ("com.baidu.pushdemo.action.LOGIN".equals(action)) {
			Resources resource = getResources();
			String packName = getPackageName();
			if (!MBCOrderApplication.getInstance().getPushBindSendToServer()) {
				try {
					PushManager.startWork(getApplicationContext(),
					0, 
					Utils.getMetaValue(this, "com.baidu.pushservice.api_key"));
					// Push: 设置自定义的通知样式
					CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
					getApplicationContext(),resource.getIdentifier("notification_custom_builder", "layout", packName),
			        resource.getIdentifier("notification_icon", "id", packName),
			        resource.getIdentifier("notification_title", "id", packName),
			        resource.getIdentifier("notification_text", "id", packName));
					cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
					cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE);
					cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
					cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", packName));
					// 通知栏样式设置为自定义的通知栏样式
					PushManager.setNotificationBuilder(this, 1, cBuilder);
				} catch (Exception e) {
					// A failure while starting push is recorded as a user action with state 0
					// instead of being thrown.
					MBUserAction  useraction = new MBUserAction();
					useraction.setAction("启动PushManager错误");
					useraction.setState(0);
					MBCOrderApplication.getInstance().RecordUserAction(useraction);
				}				
			}
		} 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Returns false whatever the superclass returned, so no item is reported as handled here.
		return false;
	}

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	try
    	{
    		// Results are routed by resultCode, not requestCode; each branch casts the fragment in
    		// main_container to MborderperformFragment and forwards the picked value.
    		if (resultCode == MBCOrderApplication.CARTYPE_SELECTED)  { //// 车型选择
    			String carTypeName; 
	    		Bundle bundle = data.getExtras();
	    		carTypeName = bundle.getString("carname");
	    		MBOrdercar carclass = (MBOrdercar)bundle.getSerializable("MBORDERCAR");
	    	    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_container);
	    	    MborderperformFragment orderForm = (MborderperformFragment)frag;
	    		// requestCode is passed along with the car name and the car object.
	    		orderForm.setCartypename(requestCode,carTypeName,carclass);      	
    		} else if ((resultCode == MBCOrderApplication.TOUCH_GETOFFADDRESSSELECTED) || (resultCode == MBCOrderApplication.TOUCH_GETONADDRESSSELECTED) ){   //// 起始终点选择
				String addr = data.getExtras().getString("address");
	    	    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_container);
				MborderperformFragment orderForm = (MborderperformFragment)frag;
	    		// Here resultCode is forwarded, so the form can tell a pick-up address from a
	    		// drop-off address.
	    		orderForm.setStartAddress(resultCode, addr);
    		} else if (resultCode == MBCOrderApplication.TOUCH_ORDERTYPESELECTED) { ///订单类型选择
    	   		String ordertype;
				Bundle bundle = data.getExtras();
				ordertype = bundle.getString("ordertype");
				MBOrderType  typeClass = (MBOrderType)bundle.getSerializable("MBORDERTYPE");
				Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_container);
				MborderperformFragment orderForm = (MborderperformFragment)frag;
				orderForm.setOrderType(requestCode, ordertype,typeClass);
    		} else if (resultCode == MBCOrderApplication.TOUCH_FLIGHTNOSELECTED) { //// 航班号
    			String str = data.getExtras().getString("flightno");
    			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_container);
    			MborderperformFragment orderForm = (MborderperformFragment)frag;
    			orderForm.setFlightNo(requestCode, str);
    		}	
    	} catch (Exception e) {
    		// A different fragment in the container or missing result data throws; the exception
    		// is logged and the result is dropped.
    		Log.w("Main Result Return",e.getMessage());
    		
    	}
    }	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { //监听返回键
		 // Only the first press opens the dialog, and repeats from a held key are ignored; the
		 // method returns false either way.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			 canceldialog();
		 }
		return false;
	}    
  
    protected void canceldialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String displayMessage = "返回主页?";
    	// The message is chosen when the dialog is built, from the page showing at that moment.
    	if (currentFragIndex == FRAME_MAINFORM){ //退出
    		displayMessage = "确定要退出吗?";
    	} 
	     builder.setMessage(displayMessage);
		 builder.setTitle("提示");
		 builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
	    		dialog.dismiss();
	    		// Checked again on confirm: on the home page the activity finishes, and on any
	    		// other page the home page replaces it.
	    		if (currentFragIndex == FRAME_MAINFORM){
	    			finish();
	    		} else { //回到主页
	    			setShowView(FRAME_MAINFORM,null);
	    		}    			
    		}
    	});
    	 builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
    		  public void onClick(DialogInterface dialog, int which) {
	    		  dialog.dismiss();
    		  }
    	 });
    	 builder.create().show();  /// 显示是不能少
    	 
    }
}
