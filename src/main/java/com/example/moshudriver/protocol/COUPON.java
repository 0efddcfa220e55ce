/*
 * Reads one coupon's amount, description and end time from JSON. A null object leaves the fields
 * unchanged, and missing keys give empty strings.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class COUPON {
	public String money;
	public String content;
	public String end_time;

	public void fromJson(JSONObject jo) {
		if (jo == null) {
			return;
		}
		money = jo.optString("money");
		content = jo.optString("content");
		end_time = jo.optString("end_time");
	}
}
