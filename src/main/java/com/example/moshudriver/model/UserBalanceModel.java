/*
 * Wraps the balance, profile, payment-password, withdraw and top-up requests, each a POST with the
 * session uid and sid plus its own key-value pairs. Only the balance field is read back here;
 * every other reply goes to the base class untouched.
 */
package com.example.moshudriver.model;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.example.moshudriver.tools.O2OMobileAppConst;
import com.example.moshudriver.tools.SESSION;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/** 余额, 资料, 支付密码, 提现和充值 */
public class UserBalanceModel extends BaseModel {
	public String publicBalance;

	public UserBalanceModel(Context context) {
		super(context);
	}

	private void request(String path, Object... keyValues) {
		post(O2OMobileAppConst.SERVER_URL + path, SESSION.getInstance().params(keyValues));
	}

	public void get() {
		request("/user/balance");
	}

	public void getProfile(int uid) {
		request("/user/profile", "user", uid);
	}

	public void getProfile_driver() {
		request("/user/profilepass");
	}

	public void isPassword() {
		request("/withdraw/ispwd");
	}

	public void SetNewPwd(String pwd) {
		request("/withdraw/setpwd", "pwd", pwd);
	}

	public void withdrawMoney(String amount, String account, String name, String pwd) {
		// Amount, account, name and pwd are sent in that order after uid and sid, all as plain
		// strings.
		request("/withdraw/money", "amount", amount, "account", account, "name", name, "pwd", pwd);
	}

	public void InMoney(String amount) {
		request("/withdraw/inmoney", "amount", amount);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Any reply with a balance key updates publicBalance, whatever its URL or succeed value.
		// optString turns a numeric balance into text, e.g. 12.5 becomes "12.5".
		if (jo != null && jo.has("balance")) {
			publicBalance = jo.optString("balance");
		}
		super.OnMessageResponse(url, jo, status);
	}
}
