/*
 * Shows the contact-information screen from its layout, with no logic beyond setting the content
 * view.
 */
package com.example.mbcorderapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * 联系信息
 * 
 */
public class LinkMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_message);
		
	}

}
