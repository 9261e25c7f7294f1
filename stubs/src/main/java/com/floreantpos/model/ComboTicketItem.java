/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class ComboTicketItem extends TicketItem {
	/**
	 * What the combo's items cost for one combo.
	 */
	public double getComboItemsPrice() {
		double price = 0.0;
		if (getComboItems() != null) {
			for (TicketItem item : getComboItems()) {
				price += item.getUnitPrice() * item.getQuantity() / getQuantity();
			}
		}
		return price;
	}
}
