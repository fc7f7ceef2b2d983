/*
 * Loads the signed-in user's order list into a ListView and opens a detail screen for a tapped
 * row. Once the host activity exists, onActivityCreated wires the click listener, starts
 * GetOrderListTask and shows a progress dialog. Off the UI thread, the task fills a request
 * template from the classpath with the login phone number, POSTs it as SOAP and pull-parses the
 * reply into MBOrderDetail objects stored in detailResult. Back on the UI thread, it turns those
 * into row maps held in mDatas and binds them with a SimpleAdapter, or shows a toast on failure,
 * and then dismisses the dialog. The click listener reads the row's "ID" from mDatas and passes it
 * to OrderDetailActivity.
 */
package com.example.mbcorderapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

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

public class MBOrderListFragment extends Fragment {
	/**
	 * Written by the background task and read by getData on the UI thread; it stays null until a
	 * request succeeds.
	 */
	List<MBOrderDetail> detailResult;
	/**
	 * Row maps for the adapter, rebuilt by getData; their indices match ListView positions, so the
	 * click listener looks entries up by position.
	 */
	private List<Map<String,Object>> mDatas;
	private ListView myListView;
	private Activity hostActivity;
	
	private String mPhonenumber;
	private ProgressDialog progressDialog = null;
	private GetOrderListTask mTask;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activity_orderlist, container, false);		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hostActivity = this.getActivity();
		
		// The phone number is read once from LoginActivity's static field and substituted into the
		// request template later.
		mPhonenumber = LoginActivity.LoginPhone;
		
		myListView =(ListView) hostActivity.findViewById(R.id.address_listView);
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The position indexes mDatas because the adapter was built from that same list;
				// each map carries the "ID" key even though no view shows it.
				Map<String, Object> hashMap = mDatas.get(position);
				
				String info   = hashMap.get("ID").toString();
				
				Intent intent = new Intent(hostActivity, OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ID", info);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		
		mTask = new GetOrderListTask();
		mTask.execute((Void) null);
		
		
		// The dialog is shown after execute, yet onPostExecute cannot dismiss it too early,
		// because AsyncTask posts that callback to the UI thread, which only reaches it after this
		// method returns.
		progressDialog = ProgressDialog.show(hostActivity, "请稍等", "获取数据中...");
	}
	
	
    public class GetOrderListTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Every request is delayed by two seconds; an interrupt ends the task with false,
				// which shows the failure toast.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return false;

			}

			return getOrderList();

		}

		public boolean getOrderList() {

			InputStream inStream = OrderListActivity.class.getClassLoader().getResourceAsStream("GetOrderList.xml");

			try {	
				
				// Reads the whole template; if the resource is missing, the resulting exception is
				// caught below and the method returns false.
				byte[] data = StreamTool.readInputStream(inStream);

				// The bytes are decoded with the platform default charset, and the phone number is
				// then HTML-encoded so characters such as & or < cannot break the XML body.
				String somessage = new String(data);	

				// 把请求模板中的$phonenumber替换为登录手机号
				somessage = somessage.replace("$phonenumber", TextUtils.htmlEncode(mPhonenumber));
				
				String str_url = "http://www.orderservice.example:8080/OrderService.asmx";
				// Content-Length below is taken from this byte array, so the array must be built
				// after substitution.
				data = somessage.getBytes();
				// 创建url
				URL url = new URL(str_url);
				// 创建一个HttpURLConnection
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 设置超时间时
				conn.setConnectTimeout(5000);

				// 设置请求方式为POST请求
				conn.setRequestMethod("POST");
				// This is needed for getOutputStream to accept a request body.
				conn.setDoOutput(true);

				// 设置请求内容类型
				conn.setRequestProperty("Content-Type",
						"application/soap+xml; charset=utf-8");

				conn.setRequestProperty("Content-Length", String
						.valueOf(data.length));
				OutputStream outStream = conn.getOutputStream();
				// 把数据写入请求对象的流中
				outStream.write(data);
				outStream.flush();
				outStream.close();

				// Only status 200 counts as success; any other code returns false without reading
				// the body.
				if (conn.getResponseCode() == 200) {
					InputStream responseStream = conn.getInputStream();
					// Parsing finishes before true is returned, so a malformed reply throws into
					// the catch and the task reports failure.
					detailResult = parseToDetails(responseStream,"GetOrdersByPhoneNumberResult");
					responseStream.close();
					conn.disconnect();
				} else {
					return false;
				}
			} catch (Exception e) {
				// Every exception along the way, from reading the template to parsing, ends here
				// and yields false.
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// This runs on the UI thread, so touching views here is allowed.
			if (success) {
				SimpleAdapter adapter = new SimpleAdapter(hostActivity,getData(), R.layout.vlist,
						new String[] { "title", "getontime", "info","img"},
						new int[] { R.id.txt_title_ordertype, R.id.txt_title_getontime, R.id.txt_title_getonaddress,R.id.img_ads_src});
				myListView.setAdapter(adapter);
			} else {
				Toast toast = Toast.makeText(hostActivity, "获取订单信息失败", Toast.LENGTH_SHORT);
				toast.show();
			}
			
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}
		
		private List<Map<String, Object>> getData() {
			 
			// A new list is made on each call, so mDatas and the adapter always hold the same
			// rows.
			mDatas = new ArrayList<Map<String, Object>>() ;

			List<MBOrderDetail> vMBOrderDetails=null;
			vMBOrderDetails=detailResult;
			// With a null result the list stays empty and the ListView shows no rows.
			if(vMBOrderDetails!=null){
				for (Iterator<MBOrderDetail> iter = vMBOrderDetails.iterator(); iter.hasNext();)
				{
					MBOrderDetail vMBOrderDetail=iter.next();

		            Map<String, Object> map = new HashMap<String, Object>();
		            
		            String strID=vMBOrderDetail.getID();
		            map.put("ID", strID);

		            String strorderType=vMBOrderDetail.getorderTypeName();
		            map.put("title", strorderType);
		            
		            // Joins the date and time fields with one space: date "D" and time "T" give "D
		            // T".
		            String strgetontime=vMBOrderDetail.getgetonDate()+" "+vMBOrderDetail.getgetonTime();
		            map.put("getontime", strgetontime);
		            
		            String strgetonaddress=vMBOrderDetail.getgetonAddress();
		            map.put("info", strgetonaddress);
		
		            // Every row uses the same drawable resource id for its image.
		            map.put("img", R.drawable.jinbei);
		            
		            mDatas.add(map);
				}
			}
	        
	        return mDatas;
	    }

		@Override
		protected void onCancelled() {
		}

		
		/**
		 * Builds one MBOrderDetail per mborderclass element, in document order; a reply with no
		 * such element yields an empty list.
		 */
		public List<MBOrderDetail> parseToDetails(InputStream responseStream, String strresult) throws Exception {
			List<MBOrderDetail> details = new ArrayList<MBOrderDetail>();
			// 得到pull解析器
			XmlPullParser parser = Xml.newPullParser();
			// 设置需要解析的xml文件和其字符编码
			parser.setInput(responseStream, "UTF-8");
			// 获取当前的事件类型
			int event = parser.getEventType();

			// This stays null outside an mborderclass element, so field tags found elsewhere are
			// ignored.
			MBOrderDetail detail = null;

			String nodeName = "";
			// 一直准备解析到文件末尾为止
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				// 如果是开始元素
				case XmlPullParser.START_TAG:
					// Tag names are compared case-insensitively, so "ID" and "id" both match.
					nodeName = parser.getName();
					// 判断到了那个元素
					if (nodeName.equalsIgnoreCase("mborderclass")) {
						// 实例化一个MBOrderDetail对象，每次解析子元素都需要实例化，否则会覆盖
						detail = new MBOrderDetail();

					} else if (detail != null) {
						// 如果不是mborderclass元素，而且detail对象不为空，则依次把子元素的值赋给detail
						if (nodeName.equalsIgnoreCase("id")) {
							// nextText reads the element's text and leaves the parser on that
							// element's end tag, so the following next() moves past it.
							detail.setID(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("ordermobile")) {
							detail.setorderMobile(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("cartype")) {
							detail.setcarType(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("ordertype")) {
							detail.setorderType(parser.nextText());
						}		
						if (nodeName.equalsIgnoreCase("getondate")) {
							detail.setgetonDate(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("getontime")) {
							detail.setgetonTime(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("getonaddress")) {
							detail.setgetonAddress(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("destonaddress")) {
							detail.setdestOnAddress(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("flightno")) {
							detail.setflightNo(parser.nextText());
						}						
						if (nodeName.equalsIgnoreCase("orderstatus")) {
							// A non-numeric status throws NumberFormatException, which propagates
							// out and makes getOrderList return false.
							detail.setorderStatus(Integer.parseInt(parser.nextText()));
						}
						if (nodeName.equalsIgnoreCase("linkman")) {
							detail.setlinkMan(parser.nextText());
						}
						
						if (nodeName.equalsIgnoreCase("linkmobile")) {
							detail.setlinkMobile(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("startprice")) {
							detail.setstartPrice(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("finalprice")) {
							detail.setfinalPrice(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("useruield_1")) {
							detail.setuserField_1(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("useruield_2")) {
							detail.setuserField_2(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("useruield_3")) {
							detail.setuserField_3(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("useruield_4")) {
							detail.setuserField_4(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("useruield_5")) {
							detail.setuserField_5(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("createtime")) {
							detail.setcreateTime(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("driver")) {
							detail.setdriver(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("drivermobile")) {
							detail.setdriverMobile(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("plateno")) {
							detail.setplateNo(parser.nextText());
						}
						if (nodeName.equalsIgnoreCase("ordertypename")) {
							detail.setorderTypeName(parser.nextText());
						}
						
					}
					break;
				case XmlPullParser.END_TAG:
					// 遇到mborderclass结束元素，说明一个订单对象已经解析完了，把它加入details
					if (parser.getName().equalsIgnoreCase("mborderclass")
							&& detail != null) {
						// Only elements that have closed are added; resetting to null stops later
						// stray field tags from writing into an order already in the list.
						details.add(detail);
						detail = null;
					}
					break;
				}
				// 如果xml没有解析完，则进入下个元素，继续解析
				event = parser.next();
			}
			return details;
		}
				

	}//结束GetOrderListTask
    
}
