/*
 * Shows the signed-in user's coupons in a list. onCreate sets the action bar (its confirm button
 * acts as back) and requests the coupons for the application's stored mobile number. When the
 * reply arrives, l_getyhqback parses the JSON into detailResult. getData then turns each coupon
 * into a map with price and expiry keys, and the maps are bound to the ListView through
 * MyListviewWalletAdapter.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mbcorderapp.adapter.MyListviewWalletAdapter;
import com.example.mbcorderapp.bean.MBYHQ;
import com.example.mbcorderapp.bean.MBYHQList;
import com.example.mbcorderapp.config.UserServiceApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class MyWalletListActivity extends Activity {

	private Button mbtnReturn = null;
	private ListView myListView;
	private List<Map<String, Object>> mDatas;
	MyListviewWalletAdapter walletlistAdapter;
	private String mPhonenumber= null;
	MBYHQList  detailResult;
	/**
	 * Builds a new list on each call from detailResult, which must already be parsed; onSuccess is
	 * its only caller. If the server reports failure, the list is empty. For example, three
	 * coupons give three maps, each holding price and expdate.
	 */
	private List<Map<String, Object>> getData() {
		mDatas = new ArrayList<Map<String, Object>>();
		if (detailResult.Success()) {
			for (int i = 0; i < detailResult.getMbYHQs().size(); i++) {
				MBYHQ detail = detailResult.getMbYHQs().get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// These keys must match the "from" array passed to the adapter in onSuccess.
				map.put("price", detail.getPrice());
				map.put("expdate", detail.getExpDate());
				mDatas.add(map);
			}
		}
		return mDatas;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walletlist);
		// 设置标题栏显示的内容
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			MainActivity.setCustomActionBar(this, actionbar,
					R.layout.action_bar_custom);
			TextView actionbar_title = (TextView) actionbar
					.getCustomView().findViewById(R.id.tv_actionbar_title);
			actionbar_title.setText("优惠券");
			Button btn_return = (Button) actionbar
					.getCustomView().findViewById(R.id.btn_actionbar_confirm);
			// The action bar's confirm button is reused as a back button.
			btn_return.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		mPhonenumber=MBCOrderApplication.getInstance().getMobile();
		myListView = (ListView) findViewById(R.id.walletlistview);
		// 通过网络访问获取优惠券的变量
		UserServiceApi.getHBInfo(mPhonenumber, new l_getyhqback());
	}

	// 服务器访问的回调，客户端请求获取到数据的回调
	private final class l_getyhqback extends AsyncHttpResponseHandler {
		public void onStart() {
			Log.i("GETYHQ", "Start");
		}

		public void onSuccess(String content) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				detailResult = mapper.readValue(content,
                        MBYHQList.class);
				// Keys and view ids pair up by position: price goes to txt_title_yhqprice and
				// expdate to tv_yhq_yxq.
				walletlistAdapter = new MyListviewWalletAdapter(MyWalletListActivity.this,
						getData(), R.layout.listyhq, new String[] { "price", "expdate" },
						new int[] { R.id.txt_title_yhqprice ,R.id.tv_yhq_yxq});

				myListView.setAdapter(walletlistAdapter);
			} catch (JsonParseException e) {
				// When parsing fails no adapter is set, so the list stays blank.
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Network failures are only logged, and the list is left without an adapter.
		 */
		public void onFailure(Throwable error) {
			Log.i("TAGs", error.toString());
		}

		public void onFinish() {

		}
	};

	
}
