/*
 * Process-wide holder of the signed-in uid and sid that also builds request parameters.
 */
package com.example.moshudriver.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/** 当前登录的用户 */
public class SESSION {
	private static SESSION instance;
	public int uid;
	public String sid;

	public static SESSION getInstance() {
		if (instance == null) {
			instance = new SESSION();
		}
		return instance;
	}

	/** 请求参数: uid, sid, 再加上成对给出的键和值 */
	public Map<String, Object> params(Object... keyValues) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("uid", uid);
		params.put("sid", sid);
		// Pairs are read two at a time, with uid and sid put first. A trailing key without a value
		// is dropped, e.g. ("a", 1, "b") gives uid, sid and a. Keys must be Strings.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		return params;
	}
}
