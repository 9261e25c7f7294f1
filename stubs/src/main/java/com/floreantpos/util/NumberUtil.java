/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money is kept to two places, rounded half up.
 */
public class NumberUtil {
	public static double round(double value) {
		return round(value, 2);
	}

	public static double round(double value, int places) {
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	public static BigDecimal round(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * True for null and for anything that rounds to 0.00.
	 */
	public static boolean isZero(Double value) {
		return value == null || round(value) == 0.0;
	}

	public static boolean isEqualByRounding(Double value, double other) {
		return value != null && round(value) == round(other);
	}

	public static BigDecimal convertToBigDecimal(String value) {
		return new BigDecimal(value);
	}

	public static BigDecimal convertToBigDecimal(double value) {
		return BigDecimal.valueOf(value);
	}

	public static Number parseOrGetZero(String value) {
		return parseDouble(value);
	}

	/**
	 * A blank or malformed number reads as 0.
	 */
	public static double parseDouble(String value) {
		try {
			return value == null ? 0.0 : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}
}
