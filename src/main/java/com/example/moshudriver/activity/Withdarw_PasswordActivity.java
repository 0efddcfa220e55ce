/*
 * Lets the driver set a payment password for withdrawals. invitView wires the confirm button,
 * which checks the two entries locally and only then sends SetNewPwd through a UserBalanceModel
 * that reports back to OnMessageResponse. A /withdraw/setpwd reply opens WithwardActivity, shows a
 * toast and closes this screen.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.example.moshudriver.R;
import com.example.moshudriver.model.UserBalanceModel;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class Withdarw_PasswordActivity extends Activity implements
		BusinessResponse {

	TextView top_view_title;// 标题
	ImageView top_view_back;// 返回
	EditText confirm_withdraw_pwd;// 确认密码
	EditText withdraw_pwd;// 密码
	Button  withward_comfirm_pwd;// 设置密码按钮

	UserBalanceModel withdrawModel;// 请求设置密码用

	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// Any reply for this url is handled as success; jo and status are not read.
		if (url.endsWith("/withdraw/setpwd")) {
			// 设置密码成功 Toast
			Intent intent = new Intent(this, WithwardActivity.class);
			startActivity(intent);
			Toast.makeText(this, "\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801\u6210\u529f", 2000).show();
			// finish() after starting WithwardActivity takes this screen off the back stack, so
			// Back does not return to it.
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withward_password);
		// 作为请求对象
		withdrawModel = new UserBalanceModel(this);
		withdrawModel.addResponseListener(this);
		invitView();

	}
	
	
	private void invitView(){
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("\u8bbe\u7f6e\u65b0\u7684\u652f\u4ed8\u5bc6\u7801");
		confirm_withdraw_pwd = (EditText) findViewById(R.id.confirm_withdraw_pwd);
		withdraw_pwd = (EditText) findViewById(R.id.withdraw_pwd);
		withward_comfirm_pwd = (Button) findViewById(R.id.withward_comfirm_pwd);

		// 设置密码的监听
		withward_comfirm_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the confirmation field's length is tested: 5 characters are rejected and 6
				// pass. The equality check that follows forces the other field to the same length.
				if (confirm_withdraw_pwd.length() < 6) {
					Toast.makeText(Withdarw_PasswordActivity.this, "\u5bc6\u7801\u5fc5\u987b\u5927\u4e8e\u516d\u4f4d\u6570",
							2000).show();
				} else {
					// The texts are compared as exact strings, so differing case or trailing
					// spaces count as a mismatch.
					if (confirm_withdraw_pwd.getText().toString()
							.equals(withdraw_pwd.getText().toString())) {
						// 发送设置密码的请求
						withdrawModel.SetNewPwd(confirm_withdraw_pwd.getText()
								.toString());
					} else {
						Toast.makeText(Withdarw_PasswordActivity.this,
								"\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u6837", 2000).show();
					}
				}
			}
		});

		// 返回
		top_view_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
