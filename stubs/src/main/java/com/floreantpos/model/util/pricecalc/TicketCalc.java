/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.util.pricecalc;

import com.floreantpos.model.Discount;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketDiscount;
import com.floreantpos.model.TicketItem;

public interface TicketCalc {
	void calculatePrice(Ticket ticket);

	TicketDiscount convertToTicketDiscount(Discount discount, Ticket ticket);

	TicketDiscount buildLoyaltyDiscount(Ticket ticket);

	double calculateDiscountFromType(Ticket ticket, TicketDiscount coupon, double subtotal);

	void voidItem(Ticket ticket, TicketItem ticketItem, String voidReason, boolean itemWasted, double quantity);

	void mergeTicket(Ticket currentTicket, Ticket localTicket);
}
