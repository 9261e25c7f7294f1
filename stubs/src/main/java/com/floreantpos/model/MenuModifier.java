/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import java.util.List;

public class MenuModifier extends BaseModel {
	private String pageItemId;
	private MenuItemModifierSpec menuItemModifierSpec;
	private String displayName;
	private String translatedName;
	private Double price = 0.0;
	private double cost;
	private TaxGroup taxGroup;
	private boolean shouldPrintToKitchen;

	public String getPageItemId() {
		return pageItemId;
	}

	public void setPageItemId(String pageItemId) {
		this.pageItemId = pageItemId;
	}

	public MenuItemModifierSpec getMenuItemModifierSpec() {
		return menuItemModifierSpec;
	}

	public void setMenuItemModifierSpec(MenuItemModifierSpec menuItemModifierSpec) {
		this.menuItemModifierSpec = menuItemModifierSpec;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTranslatedName() {
		return translatedName;
	}

	public void setTranslatedName(String translatedName) {
		this.translatedName = translatedName;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public boolean isShouldPrintToKitchen() {
		return shouldPrintToKitchen;
	}

	public void setShouldPrintToKitchen(boolean shouldPrintToKitchen) {
		this.shouldPrintToKitchen = shouldPrintToKitchen;
	}

	/**
	 * The price scaled by the multiplier's rate, in percent.
	 */
	public double getPriceForMultiplier(Multiplier multiplier) {
		return multiplier == null ? price : price * multiplier.getRate() / 100;
	}

	/**
	 * The modifier's own tax group, whatever the order type.
	 */
	public List<TicketItemTax> getTaxByOrderType(OrderType orderType, TicketItem ticketItem) {
		return TicketItemTax.of(taxGroup);
	}
}
