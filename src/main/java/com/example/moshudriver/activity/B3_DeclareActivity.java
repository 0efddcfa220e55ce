/*
 * Shows the sign-up agreement layout under a titled top bar whose back button only finishes the
 * screen.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.moshudriver.R;

/** 注册协议 */
public class B3_DeclareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b3_declare);
		((TextView) findViewById(R.id.top_view_title)).setText(R.string.declare_title);
		// The back arrow closes this screen and returns to whichever screen opened it.
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
