/*
 * Shows a page bundled in the app's assets in a WebView, decoding it as GB2312 whenever the page
 * itself declares no text encoding.
 */
package com.example.mbcorderapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class DisplayaboutActivity extends Activity {
	
	 WebView myWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_displayabout);
		
		myWebView=(WebView)findViewById(R.id.webView1);
        myWebView.getSettings().setDefaultTextEncodingName("GB2312");
		myWebView.loadUrl("file:///android_asset/index.html");
		
	}

	

}
