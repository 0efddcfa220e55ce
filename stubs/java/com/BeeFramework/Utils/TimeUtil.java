// Stand-in for the BeeFramework's time helpers (the framework is not served). Times come from the
// server as "yyyy-MM-dd HH:mm:ss".
package com.BeeFramework.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	private static SimpleDateFormat format() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	}

	/** The time as month, day, hours and minutes; text that is no time stays as it is. */
	public static String timeFormat(String time) {
		try {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(format().parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/** How long ago (or from now) the time is, in the largest whole unit. */
	public static String timeAgo(String time) {
		Date date;
		try {
			date = format().parse(time);
		} catch (ParseException e) {
			return time;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		String suffix = minutes < 0 ? "后" : "前";
		minutes = Math.abs(minutes);
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟" + suffix;
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时" + suffix;
		}
		return minutes / (60 * 24) + "天" + suffix;
	}
}
