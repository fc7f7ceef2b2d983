/*
 * Fetches the signed-in user's orders from a SOAP service and shows them in a list; tapping a row
 * opens that order's detail screen. onCreate reads the phone number from MBCOrderApplication and
 * starts GetOrderListTask. On a background thread, getOrderList fills that number into the
 * GetOrderList.xml template and posts it. It then parses the response into detailResult.
 * onPostExecute runs on the UI thread: getData turns detailResult into the row maps in mDatas,
 * which both the adapter and the click handler use by position.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mbcorderapp.adapter.MyListviewItemAdapter;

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

public class OrderListActivity extends Activity {
	private String mPhonenumber;
	/**
	 * Rows built by getData, one map per order with keys ID, ordertype, state, getontime and
	 * getonaddress; it stays null until the task succeeds.
	 */
	private List<Map<String, Object>> mDatas;
	private GetOrderListTask mTask;
	private Button mbtnReturn;

	private ListView myListView;
	/**
	 * Written by getOrderList on the background thread and read by getData in onPostExecute;
	 * AsyncTask runs the two in that order.
	 */
	List<MBOrderDetail> detailResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// The custom bar's confirm button is reused as a back button, so it only closes this
			// screen.
			MainActivity.setCustomActionBar(this, actionBar, R.layout.action_bar_custom);
			TextView tvtitle = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_title);
			tvtitle.setText("我的订单");
			Button btn_save = (Button) actionBar.getCustomView().findViewById(R.id.btn_actionbar_confirm);			
			btn_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		// Must be set before the task starts, because getOrderList substitutes it into the request
		// template.
		this.mPhonenumber = MBCOrderApplication.getInstance()
				.getMobile();

		myListView = (ListView) findViewById(R.id.address_listView);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {				
				// 打开选中订单的详情
				String values = mDatas.get(position).get("ID").toString();
				// The adapter is built from the same list getData stores in mDatas, so the clicked
				// position indexes the matching order map; its ID goes to OrderDetailActivity as
				// the "ID" extra.
				Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ID", values);
				intent.putExtras(bundle);
				
				startActivityForResult(intent, 0);
			}
		});

		mTask = new GetOrderListTask();
		// The list is fetched once per onCreate; nothing here refreshes it later.
		mTask.execute((Void) null);
	}

	/**
	 * 获取订单列表的任务
	 * 
	 */
	public class GetOrderListTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return getOrderList();
		}

		public boolean getOrderList() {
			// Starts true and only turns false on a non-200 status or any exception, so a 200
			// reply with no orders still counts as success.
			boolean result = true;
			// The request template is loaded from the root of the classpath resources.
			InputStream inStream = OrderListActivity.class.getClassLoader()
					.getResourceAsStream("GetOrderList.xml");

			try {
				byte[] data = StreamTool.readInputStream(inStream);
				// The template's $phonenumber marker is matched with an escaped dollar because
				// replaceAll treats its first argument as a regex.
				String xml = new String(data);
				// 替换电话号码参数
				xml = xml.replaceAll("\\$phonenumber", mPhonenumber);
				String path = "http://orders.example:8088/OrderService.asmx";
				// 得到xml实体数据
				data = xml.getBytes();
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/soap+xml; charset=utf-8");
				// The length is taken from the byte array, so it counts encoded bytes rather than
				// characters.
				conn.setRequestProperty("Content-Length",
						String.valueOf(data.length));
				// 指定得到输出流为XML数据 注意数据类型要匹配
				OutputStream outStream = conn.getOutputStream();
				// The body is written and the stream closed before getResponseCode, which
				// completes the request and reads the status line.
				outStream.write(data);
				// 记得要清除缓存
				outStream.flush();
				outStream.close();
				// 用http方式判断是否返回成功
				if (conn.getResponseCode() == 200) {
					// 可进行信息提取
					InputStream responseStream = conn.getInputStream();
					// Any parse error, including a bad orderstatus value, propagates to the catch
					// below and turns the result false.
					detailResult = parseToDetails(responseStream, "GetOrdersByPhoneNumberResult");					
					responseStream.close();
					conn.disconnect();
				} else {
					// On a non-200 status detailResult keeps its earlier value, and onPostExecute
					// only shows the failure toast.
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		/**
		 * 将获取的订单显示在列表中
		 * 
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				// The key array and the view id array pair up by index, so ordertype goes to
				// txt_title_ordertype, state to tv_myorder_state, and so on.
				MyListviewItemAdapter aa = new MyListviewItemAdapter(OrderListActivity.this, getData(), R.layout.vlist, new String[] {
						 "ordertype","state","getontime","getonaddress" }, new int[] {R.id.txt_title_ordertype,R.id.tv_myorder_state, R.id.txt_title_getontime, R.id.txt_title_getonaddress });
				myListView.setAdapter(aa);
			} else {
				Toast toast = Toast.makeText(OrderListActivity.this, "获取订单信息失败", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		
		/**
		 * 获取数据源
		 * @return
		 */
		private List<Map<String, Object>> getData() {
			// Each call replaces mDatas with a new list, so the click handler always indexes the
			// rows of the latest adapter.
			mDatas = new ArrayList<Map<String, Object>>();
			if (detailResult != null) {
				Iterator<MBOrderDetail> iter = detailResult.iterator();
				while (iter.hasNext()) {
					MBOrderDetail details = iter.next();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ID", details.getID());
					map.put("ordertype", details.getorderTypeName());
					map.put("state", details.getState());
					// Date and time are joined with one space into a single display column, e.g.
					// date D and time T give "D T".
					map.put("getontime", details.getgetonDate() + " " + details.getgetonTime());
					map.put("getonaddress", details.getgetonAddress());
					mDatas.add(map);
				}
			}
			return mDatas;
		}
		
		@Override
		protected void onCancelled() {
			
		}
		
		/**
		 * 解析XML文件,输出结果
		 * 
		 * @param inStream 返回的XML输入流
		 * @param strresult 要解析的结果标签
		 * @return
		 * @throws Exception
		 */
		public List<MBOrderDetail> parseToDetails(InputStream inStream, String strresult) throws Exception {
			// Walks the pull-parser events once. A start tag named mborderclass begins a new
			// MBOrderDetail, the known child tags fill its fields, and its end tag appends it to
			// resultList.
			List<MBOrderDetail> resultList = new ArrayList<MBOrderDetail>();
			// 取得XML文件解析器
			MBOrderDetail result = null;
			XmlPullParser parser = Xml.newPullParser();
			// 设置要解析的XML文件,格式为UTF-8
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			// 判断不为文件结束标志时,对于遇到的不同标签进行分别处理
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:					
					break;
				// 标签开始时
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Field tags seen before the first mborderclass start tag are ignored, because
					// result is still null.
					if (name.equalsIgnoreCase("mborderclass")) {
						result = new MBOrderDetail();
					} else if (result != null) {
						if (name.equalsIgnoreCase("id")) {
							// nextText leaves the parser on the field's own END_TAG; the loop's
							// next() then moves past it, so the END_TAG branch only sees container
							// tags.
							result.setID(parser.nextText());
						}
						if (name.equalsIgnoreCase("ordermobile")) {
							result.setorderMobile(parser.nextText());
						}
						if (name.equalsIgnoreCase("cartype")) {
							result.setcarType(parser.nextText());
						}
						if (name.equalsIgnoreCase("ordertype")) {
							result.setorderType(parser.nextText());
						}
						if (name.equalsIgnoreCase("getondate")) {
							result.setgetonDate(parser.nextText());
						}
						if (name.equalsIgnoreCase("getontime")) {
							result.setgetonTime(parser.nextText());
						}
						if (name.equalsIgnoreCase("getonaddress")) {
							result.setgetonAddress(parser.nextText());
						}
						if (name.equalsIgnoreCase("destonaddress")) {
							result.setdestOnAddress(parser.nextText());
						}
						if (name.equalsIgnoreCase("flightno")) {
							result.setflightNo(parser.nextText());
						}
						if (name.equalsIgnoreCase("orderstatus")) {
							// A non-numeric orderstatus throws NumberFormatException, which fails
							// the whole fetch rather than skipping the one order.
							result.setorderStatus(Integer.parseInt(parser.nextText()));
						}
						if (name.equalsIgnoreCase("linkman")) {
							result.setlinkMan(parser.nextText());
						}
						if (name.equalsIgnoreCase("linkmobile")) {
							result.setlinkMobile(parser.nextText());
						}
						if (name.equalsIgnoreCase("startprice")) {
							result.setstartPrice(parser.nextText());
						}
						if (name.equalsIgnoreCase("finalprice")) {
							result.setfinalPrice(parser.nextText());
						}
						if (name.equalsIgnoreCase("useruield_1")) {
							result.setuserField_1(parser.nextText());
						}
						if (name.equalsIgnoreCase("useruield_2")) {
							result.setuserField_2(parser.nextText());
						}
						if (name.equalsIgnoreCase("useruield_3")) {
							result.setuserField_3(parser.nextText());
						}
						if (name.equalsIgnoreCase("useruield_4")) {
							result.setuserField_4(parser.nextText());
						}
						if (name.equalsIgnoreCase("useruield_5")) {
							result.setuserField_5(parser.nextText());
						}
						if (name.equalsIgnoreCase("createtime")) {
							result.setcreateTime(parser.nextText());
						}
						if (name.equalsIgnoreCase("driver")) {
							result.setdriver(parser.nextText());
						}
						if (name.equalsIgnoreCase("drivermobile")) {
							result.setdriverMobile(parser.nextText());
						}
						if (name.equalsIgnoreCase("plateno")) {
							result.setplateNo(parser.nextText());
						}
						if (name.equalsIgnoreCase("ordertypename")) {
							result.setorderTypeName(parser.nextText());
						}
						if (name.equalsIgnoreCase("cartypename")) {
							result.setcartypeName(parser.nextText());
						}
						if (name.equalsIgnoreCase("state")) {
							result.setState(parser.nextText());
						}							
					}
					break;
				// 标签结束时
				case XmlPullParser.END_TAG:
					// 判断为订单标签结束,将对象加入结果列表
					if (parser.getName().equalsIgnoreCase("mborderclass")) {
						// result is reset after each append, so child tags after a closing
						// mborderclass are ignored until the next order starts.
						if (result != null) {
							resultList.add(result);							
							result = null;
						}
					}
					break;
				default:
					break;
				}
				// 判断下一个标签
				eventType = parser.next();
			}						
			return resultList;	

		}
	}
}
