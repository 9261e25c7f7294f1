/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import java.time.LocalTime;

public class PriceShift extends Shift {
	private LocalTime startTime;
	private LocalTime endTime;

	public PriceShift(String id, LocalTime startTime, LocalTime endTime) {
		setId(id);
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public LocalTime getStartTime() {
		return startTime;
	}

	public void setStartTime(LocalTime startTime) {
		this.startTime = startTime;
	}

	public LocalTime getEndTime() {
		return endTime;
	}

	public void setEndTime(LocalTime endTime) {
		this.endTime = endTime;
	}

	/**
	 * Whether the shift's hours, which may run past midnight, hold the given time.
	 */
	public boolean holds(LocalTime time) {
		if (startTime.isAfter(endTime)) {
			return !time.isBefore(startTime) || time.isBefore(endTime);
		}
		return !time.isBefore(startTime) && time.isBefore(endTime);
	}
}
