/*
 * Start and end place names of an order. Missing keys give null, and a null object leaves both
 * names unchanged.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class LOCATION {
	/** 起点 */
	public String name;
	/** 终点 */
	public String name_end;

	public void fromJson(JSONObject jo) {
		if (jo == null) {
			return;
		}
		name = jo.optString("name", null);
		name_end = jo.optString("name_end", null);
	}
}
