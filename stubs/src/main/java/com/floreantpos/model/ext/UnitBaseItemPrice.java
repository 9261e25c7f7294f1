/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.ext;

public class UnitBaseItemPrice {
	private String unitName;
	private String unitId;
	private Double price;

	public UnitBaseItemPrice(String unitName, String unitId, Double price) {
		this.unitName = unitName;
		this.unitId = unitId;
		this.price = price;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}
}
