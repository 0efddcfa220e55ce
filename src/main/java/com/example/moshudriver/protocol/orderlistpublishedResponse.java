/*
 * Reads succeed, more and count from an order list reply. Missing keys give 0, and null input
 * changes nothing.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class orderlistpublishedResponse {
	public int succeed;
	/** 1 还有下一页 */
	public int more;
	public int count;

	public void fromJson(JSONObject jo) {
		if (jo == null) {
			return;
		}
		succeed = jo.optInt("succeed");
		more = jo.optInt("more");
		count = jo.optInt("count");
	}
}
