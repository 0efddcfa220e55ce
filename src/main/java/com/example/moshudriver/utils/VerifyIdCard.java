/*
 * Rejects on format first, then on the birth date, then on the weighted check character, returning
 * false at the first failure.
 */
package com.example.moshudriver.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 18位身份证号码校验: 17位数字, 第7-14位为真实的出生日期, 末位为 ISO 7064 MOD 11-2 校验码 */
public class VerifyIdCard {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean verify(String idCard) {
		if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Strict parsing rejects dates such as 19900230 instead of rolling them into March. A
		// birth date after now also fails.
		format.setLenient(false);
		try {
			Date birth = format.parse(idCard.substring(6, 14));
			if (birth.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// The sum modulo 11 indexes CHECK_CODES, e.g. remainder 2 gives 'X'. A lower-case x
		// matches after upper-casing.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}
}
