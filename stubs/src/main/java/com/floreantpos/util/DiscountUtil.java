/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.util;

import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.util.pricecalc.DiscountCalcFactory;

import java.math.BigDecimal;

public class DiscountUtil {
	public static Double calculateDiscountAmount(TicketItemDiscount ticketItemDiscount, double subtotalAmount) {
		return DiscountCalcFactory.getCalc().calculateDiscountAmount(ticketItemDiscount, subtotalAmount);
	}

	public static BigDecimal calculateDiscountAmount(TicketItemDiscount ticketItemDiscount, BigDecimal subtotalAmount) {
		return DiscountCalcFactory.getCalc().calculateDiscountAmount(ticketItemDiscount, subtotalAmount);
	}
}
