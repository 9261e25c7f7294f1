/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.util;

import com.floreantpos.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class POSUtil {
	public static double parseDouble(String value) {
		return NumberUtil.parseDouble(value);
	}

	public static boolean getBoolean(String value) {
		return Boolean.parseBoolean(value);
	}

	public static <T extends BaseModel> List<String> getStringIds(List<? extends T> objects, Class<T> type) {
		List<String> ids = new ArrayList<>();
		for (T object : objects) {
			ids.add(object.getId());
		}
		return ids;
	}
}
