/*
 * User record parsed from JSON: id, names, role, avatar and order statistics kept as strings. A
 * null object leaves everything unchanged; missing strings become null and missing numbers 0.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class USER {
	public int id;
	public String nickname;
	public String mobile;
	public int role;
	public PHOTO avatar = new PHOTO();
	/** 完成的订单数 */
	public String count;
	/** 完成率 */
	public String allcount;
	public String comment_goodrate;

	public void fromJson(JSONObject jo) {
		if (jo == null) {
			return;
		}
		id = jo.optInt("id");
		nickname = jo.optString("nickname", null);
		mobile = jo.optString("mobile", null);
		role = jo.optInt("role");
		avatar.fromJson(jo.optJSONObject("avatar"));
		count = jo.optString("count", null);
		allcount = jo.optString("allcount", null);
		comment_goodrate = jo.optString("comment_goodrate", null);
	}
}
