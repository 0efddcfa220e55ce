/*
 * Withdrawal form that adapts to whether the driver already has a payment password. onCreate
 * creates a UserBalanceModel with this activity as its listener and asks whether a password is
 * set. The /withdraw/ispwd reply either shows the full form and gives the confirm button its
 * withdraw label, or hides the form and relabels the button for setting a password. onClick reads
 * that label to choose between validating and sending a withdrawal or opening
 * Withdarw_PasswordActivity. A /withdraw/money reply clears the amount and password fields.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.example.moshudriver.R;
import com.example.moshudriver.model.DrawModel;
import com.example.moshudriver.model.UserBalanceModel;
import com.example.moshudriver.protocol.withdrawmoneyResponse;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class WithwardActivity extends Activity implements View.OnClickListener,
		BusinessResponse {
	EditText recharge_edit;// 提现金额
	TextView top_view_title;// 标题
	ImageView top_view_back;// 返回
	TextView top_view_right_text;// 提现记录
	Button withward_comfirm;// 提现确定按钮
	EditText alipay_account;// 支付宝帐号
	EditText tv_real_name;// 真实姓名
	EditText pay_pwd;// 支付密码
	UserBalanceModel withdrawModel;// 请求提现用
	/**
	 * This DrawModel gets this activity as a listener, but no request is sent through it here.
	 */
	DrawModel withdraw_list;
	private LinearLayout ll_alipay;// 支付宝帐号
	private LinearLayout ll_realname;// 真实姓名
	private LinearLayout ll_money;// 提现金额
	LinearLayout lin_pay;// 支付密码布局

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withward);

		withdrawModel = new UserBalanceModel(this);
		withdrawModel.addResponseListener(this);
		withdraw_list = new DrawModel(this);
		withdraw_list.addResponseListener(this);
		// The password check is sent here; which parts of the form are visible is decided only
		// when its reply reaches OnMessageResponse.
		withdrawModel.isPassword();
		InitView();
	}

	/**
	 * 控件的初始化
	 */
	public void InitView() {

		// 支付宝账户
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		// 真实姓名
		ll_realname = (LinearLayout) findViewById(R.id.ll_realname);
		// 提现金额
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		// 支付宝账户
		alipay_account = (EditText) findViewById(R.id.alipay_account);
		// 真实姓名
		tv_real_name = (EditText) findViewById(R.id.tv_real_name);
		// 支付密码
		pay_pwd = (EditText) findViewById(R.id.pay_pwd);
		lin_pay = (LinearLayout) findViewById(R.id.lin_pay);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText(R.string.withdraw);
		recharge_edit = (EditText) findViewById(R.id.recharge_edit);
		withward_comfirm = (Button) findViewById(R.id.withward_comfirm);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_right_text = (TextView) findViewById(R.id.top_view_right_text);
		top_view_right_text.setText(R.string.withdraw_record);
		top_view_right_text.setOnClickListener(this);
		top_view_back.setOnClickListener(this);
		withward_comfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withward_comfirm:
			// The button label works as the mode flag. It equals this string only after an ispwd
			// reply of 1, and any other label sends the user to set a password instead.
			if (withward_comfirm.getText().equals("\u63d0\u73b0")) {
				// Fields are checked in the order amount, account, name, password, and only the
				// first empty one is reported. length() counts characters, so a field holding only
				// spaces passes.
				if (recharge_edit.length() <= 0) {
					Toast.makeText(WithwardActivity.this, R.string.fill_in_money,
							2000).show();
				} else if (alipay_account.length() <= 0) {
					Toast.makeText(WithwardActivity.this, "\u8bf7\u8f93\u5165\u652f\u4ed8\u5b9d\u8d26\u6237",
							2000).show();
				} else if (tv_real_name.length() <= 0) {
					Toast.makeText(WithwardActivity.this, "\u8bf7\u8f93\u5165\u771f\u5b9e\u59d3\u540d",
							2000).show();
				} else if (pay_pwd.length() <= 0) {
					Toast.makeText(WithwardActivity.this, "\u8bf7\u8f93\u5165\u652f\u4ed8\u5bc6\u7801",
							2000).show();
				} else {
					// All four values are sent as raw strings; the amount is not parsed or
					// range-checked here.
					withdrawModel.withdrawMoney(recharge_edit.getText()
							.toString(), alipay_account.getText()
							.toString(), tv_real_name.getText()
							.toString(), pay_pwd.getText()
							.toString());
				}
			} else {
				// Reached for any other label, including the password-setup label set when ispwd
				// is not 1.
				Intent intent = new Intent(this,
						Withdarw_PasswordActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.top_view_back:
			finish();
			break;

		case R.id.top_view_right_text:// 提现记录的点击事件
			// Opens the withdrawal history screen.
			Intent intent = new Intent();
			intent.setClass(this, Withward_recordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// 提现的请求
		if (url.endsWith("/withdraw/money")) {
			// Only the password and amount are cleared, so the account and real name stay filled
			// for the next withdrawal. The reply body and status are not inspected.
			pay_pwd.setText("");
			recharge_edit.setText("");
			Toast.makeText(WithwardActivity.this, R.string.withdraw_success,
					2000).show();
		}

		// 检测用户是否设置过密码
		if (url.endsWith("/withdraw/ispwd")) {
			withdrawmoneyResponse mWithdrawmoneyResponse = new withdrawmoneyResponse();
			mWithdrawmoneyResponse.fromJson(jo);
			// ispwd comes from the parsed reply. A value of 1 means a password exists; any other
			// value is handled as not set.
			if (mWithdrawmoneyResponse.ispwd == 1) {
				top_view_right_text.setVisibility(View.VISIBLE);
				ll_alipay.setVisibility(View.VISIBLE);
				ll_realname.setVisibility(View.VISIBLE);
				ll_money.setVisibility(View.VISIBLE);
				lin_pay.setVisibility(View.VISIBLE);
				withward_comfirm.setVisibility(View.VISIBLE);
				top_view_right_text.setVisibility(View.VISIBLE);
				withward_comfirm.setText("\u63d0\u73b0");
			} else {
				ToastView mToastView = new ToastView(
						WithwardActivity.this,
						"\u60a8\u672a\u8bbe\u7f6e\u63d0\u73b0\u5bc6\u7801\uff0c\u8bf7\u5148\u8bbe\u7f6e\u63d0\u73b0\u5bc6\u7801\uff01");
				mToastView.setGravity(Gravity.CENTER, 0, 0);
				mToastView.setDuration(3000);
				mToastView.show();
				// The history link and all four input rows are hidden, leaving the confirm button
				// as the only path to the password screen.
				top_view_right_text.setVisibility(View.GONE);
				ll_alipay.setVisibility(View.GONE);
				ll_realname.setVisibility(View.GONE);
				ll_money.setVisibility(View.GONE);
				lin_pay.setVisibility(View.GONE);
				withward_comfirm.setVisibility(View.VISIBLE);
				withward_comfirm.setText("\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801");
			}

		}
	}
}
