/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.util.pricecalc;

import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketDiscount;
import com.floreantpos.model.TicketItemDiscount;

import java.math.BigDecimal;

public interface DiscountCalculator {
	Double calculateDiscountAmount(double ticketSubTotal, TicketDiscount discount);

	Double calculateRepriceDiscount(Ticket ticket, Double repriceValue);

	Double calculateDiscountAmount(TicketItemDiscount ticketItemDiscount, double subtotalAmount);

	BigDecimal calculateDiscountAmount(TicketItemDiscount ticketItemDiscount, BigDecimal subtotalAmount);
}
