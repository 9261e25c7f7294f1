/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.util.pricecalc;

/**
 * Where the host finds the plug-in's calculators. The program that loads the plug-in sets these once
 * at start; data version 1 goes to the V1 calculators and every other version to V2.
 */
public class PriceCalcRegistry {
	public static TicketCalc ticketCalcV1;
	public static TicketCalc ticketCalcV2;
	public static TicketItemCalc ticketItemCalcV1;
	public static TicketItemCalc ticketItemCalcV2;
	public static TicketItemModifierCalc ticketItemModifierCalc;
	public static TicketItemDiscountCalculation ticketItemDiscountCalc;
	public static DiscountCalculator discountCalc;
	public static DataUtilCalculator dataUtilCalc;
	public static PriceRuleService priceRuleService;

	public static TicketCalc ticketCalc(Integer dataVersion) {
		return Integer.valueOf(1).equals(dataVersion) ? ticketCalcV1 : ticketCalcV2;
	}

	public static TicketItemCalc ticketItemCalc(Integer dataVersion) {
		return Integer.valueOf(1).equals(dataVersion) ? ticketItemCalcV1 : ticketItemCalcV2;
	}
}
