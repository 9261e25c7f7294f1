/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class Doctor extends BaseModel {
	private double otCharge;

	public double getOtCharge() {
		return otCharge;
	}

	public void setOtCharge(double otCharge) {
		this.otCharge = otCharge;
	}
}
