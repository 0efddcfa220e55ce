/*
 * Handles sign-in and driver certification requests. A successful sign-in reply is parsed into
 * user, and its id and sid become the session's uid and sid, which later requests built through
 * SESSION.params send. Both are also written to the user_info preferences.
 */
package com.example.moshudriver.model;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.example.moshudriver.protocol.ENUM_USER_GENDER;
import com.example.moshudriver.protocol.USER;
import com.example.moshudriver.tools.O2OMobileAppConst;
import com.example.moshudriver.tools.SESSION;
import com.external.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends BaseModel {
	public USER user;

	public UserModel(Context context) {
		super(context);
	}

	/** 登录, 成功后 uid 和 sid 存入 SESSION 和 user_info */
	public void signin(String mobile, String password) {
		// Sign-in sends only mobile and password, with no uid or sid.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);
		post(O2OMobileAppConst.SERVER_URL + "/user/signin", params);
	}

	/** 司机注册申请 */
	public void certify(String name, String identityCard, ENUM_USER_GENDER gender, File avatar, String mobile,
			String password, String invite, File idPhoto, String plate) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("name", name);
		params.put("identity_card", identityCard);
		// gender must not be null, since value() is called on it. A null invite is sent as an
		// empty string, and both File values go in as they are.
		params.put("gender", gender.value());
		params.put("avatar", avatar);
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("invite_code", invite == null ? "" : invite);
		params.put("id_photo", idPhoto);
		params.put("plate", plate);
		post(O2OMobileAppConst.SERVER_URL + "/user/certify", params);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith("/user/signin") && jo != null && jo.optInt("succeed") == 1) {
			user = new USER();
			user.fromJson(jo.optJSONObject("user"));
			SESSION.getInstance().uid = user.id;
			SESSION.getInstance().sid = jo.optString("sid");
			// commit writes the preferences before the base call below runs.
			mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putInt("uid", user.id)
					.putString("sid", SESSION.getInstance().sid).commit();
		}
		super.OnMessageResponse(url, jo, status);
	}
}
