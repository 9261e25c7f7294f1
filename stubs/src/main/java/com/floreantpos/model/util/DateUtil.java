/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.util;

import java.util.Date;

public class DateUtil {
	/**
	 * The date the given preparation time in minutes from now ends; null without a time.
	 */
	public static Date prepareDate(Integer preparationMinutes) {
		if (preparationMinutes == null) {
			return null;
		}
		return new Date(System.currentTimeMillis() + preparationMinutes * 60_000L);
	}
}
