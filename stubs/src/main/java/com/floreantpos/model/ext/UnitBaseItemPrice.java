/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.ext;

public class UnitBaseItemPrice {
	private final String unitName;
	private final String unitId;
	private final Double price;

	public UnitBaseItemPrice(String unitName, String unitId, Double price) {
		this.unitName = unitName;
		this.unitId = unitId;
		this.price = price;
	}

	public String getUnitId() {
		return unitId;
	}

	public Double getPrice() {
		return price;
	}
}
