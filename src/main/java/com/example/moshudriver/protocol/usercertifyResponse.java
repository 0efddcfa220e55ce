/*
 * Reads the succeed flag of a certification reply; null input changes nothing.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class usercertifyResponse {
	public int succeed;

	public void fromJson(JSONObject jo) {
		if (jo == null) {
			return;
		}
		succeed = jo.optInt("succeed");
	}
}
