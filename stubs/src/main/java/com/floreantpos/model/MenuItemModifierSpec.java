/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A modifier group on a menu item, with its group prices by how many modifiers are chosen.
 */
public class MenuItemModifierSpec extends BaseModel {
	private int minQuantity;
	private boolean useModifierGroupSettings;
	private MenuModifierGroup modifierGroup;
	private Map<Integer, Double> prices = new HashMap<>();

	public int getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}

	public boolean isUseModifierGroupSettings() {
		return useModifierGroupSettings;
	}

	public void setUseModifierGroupSettings(boolean useModifierGroupSettings) {
		this.useModifierGroupSettings = useModifierGroupSettings;
	}

	public MenuModifierGroup getModifierGroup() {
		return modifierGroup;
	}

	public void setModifierGroup(MenuModifierGroup modifierGroup) {
		this.modifierGroup = modifierGroup;
	}

	public Map<Integer, Double> getPrices() {
		return prices;
	}

	public void setPrices(Map<Integer, Double> prices) {
		this.prices = prices;
	}

	public Double getPrice(int modifierCount) {
		return prices.get(modifierCount);
	}
}
