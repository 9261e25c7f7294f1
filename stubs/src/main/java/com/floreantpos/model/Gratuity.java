/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class Gratuity extends BaseModel {
	private boolean autoCalculated;
	private String outletId;
	private Double amount = 0.0;

	public boolean isAutoCalculated() {
		return autoCalculated;
	}

	public void setAutoCalculated(boolean autoCalculated) {
		this.autoCalculated = autoCalculated;
	}

	public String getOutletId() {
		return outletId;
	}

	public void setOutletId(String outletId) {
		this.outletId = outletId;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}
}
