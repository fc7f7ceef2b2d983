/*
 * Activity that only shows the no-car message layout, with no behaviour of its own.
 */
package com.example.mbcorderapp;

import android.app.Activity;
import android.os.Bundle;

public class NoCarMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_car_message);
        
    }
}
