/*
 * Shares a fixed text message through ShareSDK. The share button initialises the SDK, builds
 * text-only ShareParams, looks up a platform by name and registers this activity as its action
 * listener. The three listener methods only log cancel, completion or error.
 */
package com.example.mbcorderapp;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class WechateShareActivity extends FragmentActivity implements
		PlatformActionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechate_share);
		findViewById(R.id.btn_share).setOnClickListener(l_share);
		
		ActionBar actionBar = getActionBar();
		if(actionBar != null)
		{
			MainActivity.setCustomActionBar(this, actionBar, R.layout.action_bar_displayinfo);
			TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_title);
			tv.setText("分享我们");
			
		}
		
	}
	
	View.OnClickListener l_share = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
				//分享出去
				ShareSDK.initSDK(WechateShareActivity.this);
				 Platform.ShareParams sp = getShareParams();
		         // initSDK above runs on every tap before this lookup by platform name, and the
		         // outcome comes back to this activity through the listener methods below.
		         Platform plat = ShareSDK.getPlatform("WechatMoments");
		         plat.setPlatformActionListener(WechateShareActivity.this);
		         plat.share(sp);
		}
	};
	
	 private Platform.ShareParams getShareParams() {
	        Platform.ShareParams sp = new Platform.ShareParams();
	        sp.setTitle("示例出行");
	        sp.setText("关注我们的微信号");
	        // SHARE_TEXT with only a title and text set means no image or link is attached.
	        sp.setShareType(Platform.SHARE_TEXT);
	        return sp;
	    }

	@Override
	public void onCancel(Platform platform, int arg1) {
		Log.i("MBC Share", "onCancel");
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		Log.i("MBC Share", "onComplete");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// getMessage can return null, which string concatenation logs as the word null.
		Log.i("MBC Share", "onError:"+t.getMessage());
	}

	
}
