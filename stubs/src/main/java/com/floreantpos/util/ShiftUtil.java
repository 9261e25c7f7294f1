/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.util;

import com.floreantpos.model.PriceShift;
import com.floreantpos.model.util.DataProvider;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class ShiftUtil {
	/**
	 * The host's price shifts whose hours hold the current time.
	 */
	public static List<PriceShift> getCurrentPriceShifts() {
		LocalTime now = LocalTime.now();
		List<PriceShift> currentShifts = new ArrayList<>();
		for (PriceShift shift : DataProvider.get().getPriceShifts()) {
			if (shift.holds(now)) {
				currentShifts.add(shift);
			}
		}
		return currentShifts;
	}
}
