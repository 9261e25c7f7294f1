/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class PriceTableItem extends BaseModel {
	private String priceTableId;
	private String menuItemId;
	private String unit;
	private Boolean deleted;
	private Double price;

	public String getPriceTableId() {
		return priceTableId;
	}

	public void setPriceTableId(String priceTableId) {
		this.priceTableId = priceTableId;
	}

	public String getMenuItemId() {
		return menuItemId;
	}

	public void setMenuItemId(String menuItemId) {
		this.menuItemId = menuItemId;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public static final String PROP_PRICE_TABLE_ID = "priceTableId";
	public static final String PROP_MENU_ITEM_ID = "menuItemId";
	public static final String PROP_UNIT = "unit";
	public static final String PROP_DELETED = "deleted";
}
