/*
 * Profile reply holding the succeed flag and the nested user. The user keeps its old fields when
 * the user object is missing.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class userprofileResponse {
	public int succeed;
	public USER user = new USER();

	public void fromJson(JSONObject jo) {
		if (jo == null) {
			return;
		}
		succeed = jo.optInt("succeed");
		user.fromJson(jo.optJSONObject("user"));
	}
}
