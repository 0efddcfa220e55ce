/*
 * One order parsed from JSON: id, service type, places, creation time, price and status. Missing
 * strings become null and missing numbers become 0.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class ORDER_INFO {
	public int id;
	/** 1 实时, 2 预约 */
	public int service_type;
	public LOCATION location = new LOCATION();
	public String created_at;
	public String offer_price;
	public int order_status;

	public void fromJson(JSONObject jo) {
		if (jo == null) {
			return;
		}
		id = jo.optInt("id");
		service_type = jo.optInt("service_type");
		location.fromJson(jo.optJSONObject("location"));
		created_at = jo.optString("created_at", null);
		offer_price = jo.optString("offer_price", null);
		order_status = jo.optInt("order_status");
	}

	/**
	 * Resets every field, and location gets a new empty LOCATION.
	 */
	public void clear() {
		id = 0;
		service_type = 0;
		location = new LOCATION();
		created_at = null;
		offer_price = null;
		order_status = 0;
	}
}
