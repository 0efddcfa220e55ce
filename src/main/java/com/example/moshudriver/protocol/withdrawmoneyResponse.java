/*
 * Reads the ispwd flag from a reply. A missing key gives 0, and null input changes nothing.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class withdrawmoneyResponse {
	/** 1 已设置支付密码 */
	public int ispwd;

	public void fromJson(JSONObject jo) {
		if (jo == null) {
			return;
		}
		ispwd = jo.optInt("ispwd");
	}
}
