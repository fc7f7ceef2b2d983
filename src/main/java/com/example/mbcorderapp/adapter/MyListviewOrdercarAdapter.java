/*
 * Binds the list of cars that can be ordered and adds two behaviours to each row. Tapping the
 * image area opens a dialog whose WebView loads the car's page. Tapping the radio button makes
 * that row the single selection, which is tracked in mCurrentPosition. The constructor measures
 * the display to size the dialog and looks up the list view, so it needs an Activity context whose
 * layout holds that list.
 */
package com.example.mbcorderapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.example.mbcorderapp.R;
import com.example.mbcorderapp.bean.MBOrdercar;

import java.util.List;
import java.util.Map;

/**
 *        显示可订车列表 ListView适配器
 *
 */
public class MyListviewOrdercarAdapter extends SimpleAdapter {

	Context mContext;
	/**
	 *        当前RadioButton选中项
	 */
	private int mCurrentPosition ;
	ListView parentList;
	List<Map<String, Object>> mDatas;

	AlertDialog mCarTypeDialog; // 显示车型图片页面

	private int popWidth;
	private int popHeight;



	/**
	 * Each call creates and shows a new dialog sized to popWidth by popHeight, with a close button
	 * and a WebView for the row at position.
	 */
	private void initPopuwindow(Context context, int position) {


		mCarTypeDialog = new AlertDialog.Builder(context).create();
		mCarTypeDialog.show();

		Window window = mCarTypeDialog.getWindow();

		// 设置窗口的内容页面,activity_displaycar.xml文件中定义view内容
		window.setLayout(popWidth, popHeight);

		// The content view is set after show() because AlertDialog installs its own content when
		// it is first shown; setting it earlier would be replaced.
		window.setContentView(R.layout.activity_displaycar);

		Button btn = (Button) window.findViewById(R.id.btn_about_menu);
		// The close button is wired only if the layout contains it.
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCarTypeDialog.cancel();
				}

			});
		}


		myWebView = (WebView) window.findViewById(R.id.webView1);
		// Pages that declare no charset are decoded as GB2312.
		myWebView.getSettings().setDefaultTextEncodingName("GB2312");
		myWebView.getSettings().setJavaScriptEnabled(true);
		// This fallback URL stays in use when the row has no MBOrdercar or the lookup throws,
		// since the catch keeps the default; e.g. an image url "car_x.html" yields the base
		// address plus "car_x.html".
		String defaultUrl = "http://www.carrental.example:8088/car_s600.html";
		try {
			MBOrdercar carclass = (MBOrdercar) mDatas.get(position).get("MBORDERCAR");
			defaultUrl = "http://www.carrental.example:8088/"+carclass.getCarImageUrl();
		} catch (Exception e) {
		}
		myWebView.loadUrl(defaultUrl);


	}

	WebView myWebView; // 图片中内容

	public MyListviewOrdercarAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {

		super(context, data, resource, from, to);

		mContext = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity=(Activity) context;

		if(activity!=null){
			parentList = (ListView) activity.findViewById(R.id.lsv_selectordercar_ordercar);
		}

		mDatas = (List<Map<String, Object>>) data;

		WindowManager mWm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display dis = mWm.getDefaultDisplay();
		Point size = new Point();
		dis.getSize(size);

		popWidth = size.x;
		// The dialog spans the full screen width and the height minus 360 px, e.g. 1920 px tall
		// gives 1560 px.
		popHeight = size.y - 360;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = super.getView(position, convertView, parent);

		LinearLayout ll_left = (LinearLayout) returnView.findViewById(R.id.ll_carlist_carimage);
		// Listeners are created on every bind with the current position, so a recycled row acts on
		// its new position.
		ll_left.setOnClickListener(new MyCarimgeClickListener(position,mContext));

		RadioButton rb = (RadioButton) returnView
				.findViewById(R.id.oclist_chk_select);
		rb.setOnClickListener(new MyRbClickListener(position,mContext,parent));

		// mCurrentPosition defaults to 0, so row 0 shows as checked before any tap.
		if (position == mCurrentPosition) {
			rb.setChecked(true);
		}
		// A recycled row can carry a checked state from another position; this clears it so only
		// the selected row stays checked.
		if(rb.isChecked() && position!=mCurrentPosition){
			rb.setChecked(false);
		}

		return returnView;
	}

	private class MyRbCheckedChanged implements CompoundButton.OnCheckedChangeListener {

		private int mPosition;
		private Context mcn;
		private ViewGroup vg;

		MyRbCheckedChanged(int position,Context context,ViewGroup parent) {
			mPosition = position;
			mcn = context;
			vg = parent;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {
				mCurrentPosition = mPosition;
				for(int i=0;i<parentList.getChildCount();i++){
					LinearLayout ll = (LinearLayout) parentList.getChildAt(i);
					RadioButton childRb = (RadioButton) ll.findViewById(R.id.oclist_chk_select);
					if(i!=mPosition){
						childRb.setChecked(false);
					}
				}


			}
		}
	}

	/**
	 * Handles a tap on a row's radio button: it records the row as selected and clears the other
	 * radio buttons that are currently visible. Rows scrolled out of view are corrected later in
	 * getView.
	 */
	private class MyRbClickListener implements View.OnClickListener{

		private int mPosition;
		private Context mcn;
		private ViewGroup vg;

		MyRbClickListener(int position,Context context,ViewGroup parent) {
			mPosition = position;
			mcn = context;
			vg = parent;
		}

		@Override
		public void onClick(View v) {

			// The listener is attached to the radio button itself, so this lookup returns v.
			RadioButton rb = (RadioButton) v.findViewById(R.id.oclist_chk_select);
			if(!rb.isChecked()){
				rb.setChecked(false);
			}else{
				rb.setChecked(true);
				mCurrentPosition = mPosition;

				// uncheck every other visible row
				for(int i=0;i<vg.getChildCount();i++){
					View child = vg.getChildAt(i);
					RadioButton otherRb = (RadioButton) child.findViewById(R.id.oclist_chk_select);
					// Skips the tapped button and any child without a radio button.
					if(otherRb!=null && otherRb != v){
						otherRb.setChecked(false);
					}
				}

			}


		}
	}

	private class MyCarimgeClickListener implements View.OnClickListener{

		private int mPosition;
		private Context mcn;


		MyCarimgeClickListener(int position,Context context) {
			mPosition = position;
			mcn = context;

		}
		
		@Override
		public void onClick(View v) {
			// Opens the car dialog for the row this listener was bound to.
			initPopuwindow(mcn,mPosition);
			
		}
		
	}

}
