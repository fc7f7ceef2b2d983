/*
 * Lists the logged-in user's saved addresses. onCreate starts a GetUserAddressListTask and shows a
 * progress dialog. The task's background step reads a SOAP request template from the classpath,
 * puts in the stored mobile number, posts it to the order service and parses the reply into
 * MBUsefulAddress objects held in detailResult. On the UI thread, onPostExecute maps each address
 * to an iden/address row for a SimpleAdapter and dismisses the dialog. The action bar button opens
 * AddAddressActivity.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class UserAddressActivity extends Activity {

	private ListView myListView;
	private ProgressDialog progressDialog = null;
	/**
	 * Written on the background thread in getAddressList and read by getData in onPostExecute. It
	 * stays null if the request throws or the response code is not 200, and getData turns that
	 * into an empty list.
	 */
	public List<MBUsefulAddress> detailResult;
	ArrayList<Map<String, Object>> mDatas;
	private GetUserAddressListTask mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_address);
		ActionBar actionBar = getActionBar();
		if(actionBar != null)
		{
			MainActivity.setCustomActionBar(this, actionBar, R.layout.action_bar_custom);
			TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_title);
			tv.setText("常用地址");
			Button btn = (Button)actionBar.getCustomView().findViewById(R.id.btn_actionbar_confirm);
			btn.setText("添加地址");
			btn.setOnClickListener(l_onAddClick);
		}
		
		myListView = (ListView) findViewById(R.id.walletlistview);
		
		//启动线程加载地址数据
		mTask = new GetUserAddressListTask();
		// progressDialog is assigned just after execute, and onPostExecute checks it for null
		// before dismissing.
		mTask.execute((Void) null);
		
		progressDialog = ProgressDialog.show(this, "请稍等", "获取数据中...");
	}
	
	View.OnClickListener l_onAddClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserAddressActivity.this, AddAddressActivity.class);
			startActivity(intent);
			
		}
	};
	
	public class GetUserAddressListTask extends AsyncTask<Void, Void, Boolean> 
	{
		@Override
		protected Boolean doInBackground(Void... params) {
			
			//网络请求
			try {
				// A fixed two-second delay comes before the request. An interrupt during the delay
				// ends the task with false, so onPostExecute installs no adapter and only
				// dismisses the dialog.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return false;
			}
			return getAddressList();
		}
		public boolean getAddressList()
		{
			InputStream inStream=OrderListActivity.class.getClassLoader().getResourceAsStream("GetUsualAddress.xml");  
	         
	         try {
				 byte[] data = StreamTool.readInputStream(inStream);
				 String xml = new String(data);
				 // Every literal $mobilePhone in the template is replaced with the current mobile
				 // number. The backslash makes the regex match a literal dollar sign instead of an
				 // end-of-input anchor.
				 xml = xml.replaceAll("\\$mobilePhone", MBCOrderApplication.getInstance().getMobile());
	        	
		         //1.开启服务
				 String path = "http://www.ordersvc.example:8080/OrderService.asmx";
		         //2.得到要产送的数据
		         
		         data = xml.getBytes();
		         //3.将请求交给服务器
		         URL url = new URL(path);
		         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		         conn.setConnectTimeout(5000);
		         conn.setRequestMethod("POST");
		        
		         conn.setDoOutput(true);//如果通过post提交数据，必须设置允许对外输出数据
		         conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		         // The length is the byte count of data after the substituted xml is encoded
		         // again, not its character count.
		         conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		         OutputStream outStream=conn.getOutputStream();
		         outStream.write(data);
		         outStream.flush();
		         outStream.close();
		         // Only a 200 response is parsed, and any other code leaves detailResult as it
		         // was.
		         if(conn.getResponseCode() == 200)
		         {
		        	 InputStream responseStream=conn.getInputStream();
		        	 //4.获得服务器响应的文件
		        	 detailResult =  parseToDetails(responseStream,"GetUsualAddressResult");
		         }
		         conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Returns true even after a caught exception, so onPostExecute installs an adapter
			// unless the delay was interrupted, building it from whatever detailResult holds.
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				// The keys iden and address map, in order, to the addressiden and address views of
				// each addresslist row.
				SimpleAdapter aa = new SimpleAdapter(getBaseContext(), getData(), R.layout.addresslist,
						new String[] { "iden", "address"},
						new int[] { R.id.addressiden, R.id.address });
				myListView.setAdapter(aa);
			}
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
		
		private List<Map<String, Object>> getData() {
			Map<String, Object> map;
			// mDatas is rebuilt from scratch on each call, so rows never build up across calls.
			mDatas = new ArrayList<Map<String, Object>>();

			if(detailResult != null)
			{
				for (Iterator iter = detailResult.iterator(); iter.hasNext();) {
					MBUsefulAddress detail = (MBUsefulAddress) iter.next();
					map = new HashMap<String, Object>();
					map.put("iden", detail.GetAddressIden());
					map.put("address", detail.GetRealAddress());

					mDatas.add(map);

				}
			}

			return mDatas;
		}
		
		/**
		 * Pull-parses the response so that each mbusualaddress element becomes one
		 * MBUsefulAddress, with tag names matched case-insensitively.
		 */
		public List<MBUsefulAddress> parseToDetails(InputStream responseStream,String strresult) throws Exception {
			//获取解析xml的解析器
			List<MBUsefulAddress> details = new ArrayList<MBUsefulAddress>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(responseStream, "UTF-8");
			int event = parser.getEventType();//获取第一个事件
			MBUsefulAddress detail = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					// A new mbusualaddress start tag replaces any unfinished detail, and child
					// tags seen outside such an element are ignored because detail is null there.
					if(tag.equalsIgnoreCase("mbusualaddress")) {
						detail = new MBUsefulAddress();
					}else if (detail != null) {
						if (tag.equalsIgnoreCase("id")) {
							// nextText consumes the element's text and leaves the parser on its
							// end tag, so the next() call below moves past this field.
							String id =parser.nextText();
							detail.setID(id);
						}
						if (tag.equalsIgnoreCase("MobilePhone")) {
							detail.setMobilePhone(parser.nextText());
						}
						if (tag.equalsIgnoreCase("AddressIden")) {
							detail.setAddressIden(parser.nextText());
						}
						if (tag.equalsIgnoreCase("RealAddress")) {
							detail.setRealAddress(parser.nextText());
						}
						if (tag.equalsIgnoreCase("Remark")) {
							detail.setRemark(parser.nextText());
						}
						
						if (tag.equalsIgnoreCase("Use_Field1")) {
							detail.setUseField1(parser.nextText());
						}
						
						if (tag.equalsIgnoreCase("CreateTime")) {
							detail.setCreateTime(parser.nextText());
						}
						
					}
					break;
				case XmlPullParser.END_TAG:
					// A detail is added only at its closing tag, so an element cut off before its
					// end tag is not returned. Resetting to null keeps stray later fields from
					// changing an item already added.
					if(parser.getName().equalsIgnoreCase("mbusualaddress") && detail != null) {
						details.add(detail);
						detail = null;
					}
					break;
				default:
					break;
				} 
				event = parser.next();//进入下一个元素并触发相应事件 
			}
			return details;
		}
	}
}
