/*
 * Shows the car confirmation message screen by inflating its layout, with no further logic.
 */
package com.example.mbcorderapp;

import android.app.Activity;
import android.os.Bundle;

public class CarConfirmMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_confirm_message);
	}

}
