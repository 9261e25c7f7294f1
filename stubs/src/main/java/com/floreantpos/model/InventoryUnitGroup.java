/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import java.util.List;

public class InventoryUnitGroup extends BaseModel {
	private List<InventoryUnit> units;

	public List<InventoryUnit> getUnits() {
		return units;
	}

	public void setUnits(List<InventoryUnit> units) {
		this.units = units;
	}
}
