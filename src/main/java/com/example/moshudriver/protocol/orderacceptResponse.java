/*
 * Reads the succeed flag of an accept reply; null input leaves it unchanged.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class orderacceptResponse {
	public int succeed;

	public void fromJson(JSONObject jo) {
		if (jo == null) {
			return;
		}
		succeed = jo.optInt("succeed");
	}
}
