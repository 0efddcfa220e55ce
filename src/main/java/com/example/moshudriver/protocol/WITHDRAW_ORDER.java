/*
 * One money record: amount defaults to "0" when missing and created_at to an empty string. jo must
 * not be null.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class WITHDRAW_ORDER {
	public String amount;
	public String created_at;
	public int category;
	public int state;

	public void fromJson(JSONObject jo) {
		amount = jo.optString("amount", "0");
		created_at = jo.optString("created_at");
		category = jo.optInt("category");
		state = jo.optInt("state");
	}
}
