/*
 * Shows the activity_orderversion2 layout and leaves all menu handling to the base Activity.
 */
package com.example.mbcorderapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

public class Orderversion2Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderversion2);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	
}
