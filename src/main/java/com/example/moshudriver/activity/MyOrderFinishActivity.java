/*
 * Shows the finished-order screen by inflating its fixed layout, with no data loading or event
 * handling of its own.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.os.Bundle;

import com.example.moshudriver.R;

public class MyOrderFinishActivity extends Activity {
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_finish);
    }
}
