/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.util.pricecalc;

import com.floreantpos.model.TicketItemDiscount;

import java.math.BigDecimal;

public interface TicketItemDiscountCalculation {
	double calculateDiscount(TicketItemDiscount ticketItemDiscount, double subtotalAmount);

	BigDecimal calculateDiscount(TicketItemDiscount ticketItemDiscount, BigDecimal subtotalAmount);
}
