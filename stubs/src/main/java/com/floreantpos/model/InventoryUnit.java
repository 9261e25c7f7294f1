/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import com.floreantpos.model.util.InventoryUnitConversionRule;

public class InventoryUnit extends BaseModel implements IUnit {
	private String code;
	private String name;
	private InventoryUnitGroup unitGroup;
	private double conversionRate = 1.0;
	private boolean baseUnit;
	private boolean deleted;
	private boolean stockCountable;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public InventoryUnitGroup getUnitGroup() {
		return unitGroup;
	}

	public void setUnitGroup(InventoryUnitGroup unitGroup) {
		this.unitGroup = unitGroup;
	}

	public double getConversionRate() {
		return conversionRate;
	}

	public void setConversionRate(double conversionRate) {
		this.conversionRate = conversionRate;
	}

	public boolean isBaseUnit() {
		return baseUnit;
	}

	public void setBaseUnit(boolean baseUnit) {
		this.baseUnit = baseUnit;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isStockCountable() {
		return stockCountable;
	}

	public void setStockCountable(boolean stockCountable) {
		this.stockCountable = stockCountable;
	}

	public String getUniqueCode() {
		return code;
	}

	public String getDisplayName() {
		return name;
	}

	public String getUnitType() {
		return UnitType.UNIT.name();
	}

	public InventoryUnitConversionRule getConversionRule() {
		return InventoryUnitConversionRule.fromName(getProperty("conversion.rule"));
	}
}
