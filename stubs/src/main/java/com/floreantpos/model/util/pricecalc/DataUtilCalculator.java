/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.util.pricecalc;

import com.floreantpos.model.IUnit;
import com.floreantpos.model.MenuItem;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketItem;

import java.util.List;

public interface DataUtilCalculator {
	double getUnitQuantity(IUnit sourceUnit, IUnit destinationUnit, MenuItem menuItem);

	void setTicketItemUnitPriceAndCost(MenuItem menuItem, TicketItem ticketItem, IUnit destinationUnit, Ticket ticket, boolean checkEditablePrice,
			boolean useOnlinePrice);

	List<IUnit> getUnits(MenuItem menuItem, boolean includeStockUnits, boolean includeRecipeUnits, boolean skipStockNotCountableUnits);
}
