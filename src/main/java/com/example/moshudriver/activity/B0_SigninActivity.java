/*
 * Sign-in screen that reads the mobile and password, sends them through UserModel, and reacts to
 * the model's reply. The activity registers itself as the model's response listener in onCreate,
 * so each reply of that model comes back to OnMessageResponse. That method acts only on the
 * sign-in path: it either opens the main SlidingActivity or shows a toast.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.example.moshudriver.R;
import com.example.moshudriver.model.UserModel;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/** 登录 */
public class B0_SigninActivity extends Activity implements View.OnClickListener, BusinessResponse {
	private EditText et_mobile;
	private EditText et_password;
	private UserModel mUserModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b0_signin);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_signin).setOnClickListener(this);
		findViewById(R.id.tv_signup).setOnClickListener(this);
		mUserModel = new UserModel(this);
		mUserModel.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_signin:
			// The mobile is trimmed but the password is sent as typed, so spaces in a password
			// count. If either one is empty, no request is sent and a hint toast is shown.
			String mobile = et_mobile.getText().toString().trim();
			String password = et_password.getText().toString();
			if (mobile.length() == 0 || password.length() == 0) {
				Toast.makeText(this, R.string.please_input_mobile_phone, Toast.LENGTH_SHORT).show();
			} else {
				mUserModel.signin(mobile, password);
			}
			break;
		case R.id.tv_signup:
			startActivity(new Intent(this, B1_SignupVerifyActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Replies are told apart by the end of the request URL, and succeed must be exactly 1. A
		// null reply shows the network-error text instead of error_desc.
		if (url.endsWith("/user/signin")) {
			if (jo != null && jo.optInt("succeed") == 1) {
				startActivity(new Intent(this, SlidingActivity.class));
				finish();
			} else {
				Toast.makeText(this, jo == null ? "网络错误" : jo.optString("error_desc"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
