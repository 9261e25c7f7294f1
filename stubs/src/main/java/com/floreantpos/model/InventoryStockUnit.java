/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class InventoryStockUnit extends BaseModel implements IUnit {
	private String code;
	private String name;
	private double conversionRate = 1.0;
	private double baseUnitValue = 1.0;
	private Double price = 0.0;
	private Double cost = 0.0;
	private boolean recipeUnit;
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

	public double getConversionRate() {
		return conversionRate;
	}

	public void setConversionRate(double conversionRate) {
		this.conversionRate = conversionRate;
	}

	public double getBaseUnitValue() {
		return baseUnitValue;
	}

	public void setBaseUnitValue(double baseUnitValue) {
		this.baseUnitValue = baseUnitValue;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getCost() {
		return cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}

	public boolean isRecipeUnit() {
		return recipeUnit;
	}

	public void setRecipeUnit(boolean recipeUnit) {
		this.recipeUnit = recipeUnit;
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
		return UnitType.PACKAGING_UNIT.name();
	}
}
