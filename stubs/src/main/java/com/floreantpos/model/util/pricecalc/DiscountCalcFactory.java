/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.util.pricecalc;

public class DiscountCalcFactory {
	public static DiscountCalculator getCalc() {
		return PriceCalcRegistry.discountCalc;
	}
}
