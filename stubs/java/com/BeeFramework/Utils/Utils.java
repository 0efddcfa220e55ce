// Stand-in for the BeeFramework's helpers (the framework is not served).
package com.BeeFramework.Utils;

import java.math.BigDecimal;

public class Utils {
	/** A money string with two decimals; empty or unreadable text reads as 0. */
	public static String formatBalance(String balance) {
		try {
			return new BigDecimal(balance.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (RuntimeException e) {
			return "0.00";
		}
	}
}
