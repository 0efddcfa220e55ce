/*
 * Small helpers for the push code: a blank-string test, a tag and alias format check, and a
 * network connectivity check.
 */
package com.example.moshudriver.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ExampleUtil {
	public static boolean isEmpty(String s) {
		// Whitespace-only strings count as empty, e.g. "  ".
		return s == null || s.trim().length() == 0;
	}

	/** 别名和标签只能是字母, 数字, 下划线和 @!#$&*+=.| */
	public static boolean isValidTagAndAlias(String s) {
		// \p{L} accepts letters of any script. An empty string fails because of the +, and a null
		// argument throws.
		return s.matches("[\\p{L}0-9_@!#$&*+=.|]+");
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
