/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.util.pricecalc;

import com.floreantpos.model.TicketItemModifier;

public interface TicketItemModifierCalc {
	void calculatePrice(TicketItemModifier modifier);
}
