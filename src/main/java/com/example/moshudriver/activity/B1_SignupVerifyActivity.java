/*
 * First sign-up step, which collects the mobile, password and invite code and hands them to
 * B3_DriverApplyActivity as Intent extras under the keys MOBILE, PASSWORD and INVITE. Nothing is
 * checked or sent to the server here.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.moshudriver.R;

/** 注册第一步: 手机号, 密码, 邀请码 */
public class B1_SignupVerifyActivity extends Activity {
	public static final String MOBILE = "mobile";
	public static final String PASSWORD = "password";
	public static final String INVITE = "invite";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b1_signup_verify);
		((TextView) findViewById(R.id.top_view_title)).setText(R.string.signup_title);
		final EditText mobile = (EditText) findViewById(R.id.et_mobile);
		final EditText password = (EditText) findViewById(R.id.et_password);
		final EditText invite = (EditText) findViewById(R.id.et_invite);
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Mobile and invite are trimmed but the password is not, and empty fields pass through
		// unchanged. This screen is not finished, so back returns to it.
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(B1_SignupVerifyActivity.this, B3_DriverApplyActivity.class);
				intent.putExtra(MOBILE, mobile.getText().toString().trim());
				intent.putExtra(PASSWORD, password.getText().toString());
				intent.putExtra(INVITE, invite.getText().toString().trim());
				startActivity(intent);
			}
		});
	}
}
