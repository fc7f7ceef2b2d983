/*
 * Fragment showing a web page whose URL arrives in its arguments under the "Page" key, plus a
 * button that opens the side menu held by MainActivity. The layout is inflated in onCreateView,
 * and the WebView and button are wired in onActivityCreated, once the view exists.
 */
package com.example.mbcorderapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

public class DisplayaboutFragment extends Fragment {

	public static final String BUNDLE_PAGEKEY="Page";
	private FragmentActivity mainAct;
	Button menu;
	 WebView myWebView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstancestate) {

		return inflater.inflate(R.layout.activity_displayabout, container,
				false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		
		// Arguments must be set with BUNDLE_PAGEKEY before the fragment is attached; with no
		// arguments, getArguments() returns null and this line throws.
		String page = this.getArguments().getString(BUNDLE_PAGEKEY);

		
		// The WebView is found through the host activity's view tree, not through getView(), so it
		// resolves to the first webView1 in the whole activity.
		myWebView=(WebView) getActivity().findViewById(R.id.webView1);
		myWebView.getSettings().setDefaultTextEncodingName("GB2312");
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Passing true also drops disk-cached files, so each opening fetches the page again.
		myWebView.clearCache(true);
		myWebView.loadUrl(page);

		menu = (Button)getView().findViewById(R.id.btn_about_menu);
		menu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//自动显示侧栏
				MainActivity.menu.showMenu();
				
			}
			
		});
	}

}
