/*
 * Thumbnail URL of a photo; a null object leaves it unchanged.
 */
package com.example.moshudriver.protocol;

import org.json.JSONObject;

public class PHOTO {
	public String thumb;

	public void fromJson(JSONObject jo) {
		if (jo == null) {
			return;
		}
		thumb = jo.optString("thumb");
	}
}
