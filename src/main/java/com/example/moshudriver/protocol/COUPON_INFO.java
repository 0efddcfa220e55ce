/*
 * Reads the coupon state plus the nested coupon. jo must not be null, while a missing coupon
 * object leaves the nested fields unchanged.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class COUPON_INFO {
	/** 0 未领取, 1 未使用, 2 已失效, 3 已使用 */
	public int state;
	public COUPON coupon = new COUPON();

	public void fromJson(JSONObject jo) {
		state = jo.optInt("state");
		coupon.fromJson(jo.optJSONObject("coupon"));
	}
}
