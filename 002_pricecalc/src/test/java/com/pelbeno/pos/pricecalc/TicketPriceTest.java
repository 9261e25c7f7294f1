package com.pelbeno.pos.pricecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.floreantpos.model.Currency;
import com.floreantpos.model.Gratuity;
import com.floreantpos.model.PosTransaction;
import com.floreantpos.model.RefundTransaction;
import com.floreantpos.model.Store;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketDiscount;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TransactionType;
import com.floreantpos.model.util.DataProvider;
import com.floreantpos.model.util.ServiceChargeType;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class TicketPriceTest {

	@Before
	public void setUp() {
		PluginHost.load();
	}

	/** 3 x 5.00 with a 50% item discount and 7% tax: V2 rounds the tax per unit (0.175 -> 0.18). */
	@Test
	public void ticketOfDataVersion2IsPricedByV2() {
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "item-1", 5.00, 3, 7.0);
		PluginHost.itemDiscount(item, 1, 50.0);

		ticket.calculatePrice();

		assertEquals(15.00, ticket.getSubtotalAmount(), 0.001);
		assertEquals(7.50, ticket.getDiscountAmount(), 0.001);
		assertEquals(0.54, ticket.getTaxAmount(), 0.001);
		assertEquals(8.04, ticket.getTotalAmount(), 0.001);
		assertEquals(8.04, ticket.getDueAmount(), 0.001);
	}

	/** The same sale on a version 1 ticket and item: V1 taxes the whole net amount (0.525 -> 0.53). */
	@Test
	public void ticketOfDataVersion1IsPricedByV1() {
		Ticket ticket = new Ticket();
		ticket.setDataVersion(1);
		TicketItem item = PluginHost.item(ticket, "item-1", 5.00, 3, 7.0);
		item.setDataVersion(1);
		item.setUnitCost(2.00);
		PluginHost.itemDiscount(item, 1, 50.0);

		ticket.calculatePrice();

		assertEquals(6.00, item.getTotalCostWithoutModifiers(), 0.001);

		assertEquals(15.00, ticket.getSubtotalAmount(), 0.001);
		assertEquals(7.50, ticket.getDiscountAmount(), 0.001);
		assertEquals(0.53, ticket.getTaxAmount(), 0.001);
		assertEquals(8.03, ticket.getTotalAmount(), 0.001);
		assertEquals(8.03, ticket.getDueAmount(), 0.001);
	}

	/**
	 * V2 on 100.00: type 0 5.00 x 2 coupons = 10; type 1 10% of what is left (90) = 9; type 3
	 * 2.00; type 0 20.00 with minimum 150 dropped. Ticket discount 21.00, total 79.00.
	 */
	@Test
	public void ticketDiscountsGoInListOrderAndMinimumDropsOne() {
		Ticket ticket = new Ticket();
		PluginHost.item(ticket, "item-1", 100.00, 1);
		TicketDiscount amount = discount(ticket, 0, 5.0);
		amount.setCouponQuantity(2.0);
		TicketDiscount percent = discount(ticket, 1, 10.0);
		TicketDiscount flat = discount(ticket, 3, 2.0);
		TicketDiscount belowMinimum = discount(ticket, 0, 20.0);
		belowMinimum.setMinimumAmount(150.0);

		ticket.calculatePrice();

		assertEquals(10.00, amount.getTotalDiscountAmount(), 0.001);
		assertEquals(9.00, percent.getTotalDiscountAmount(), 0.001);
		assertEquals(2.00, flat.getTotalDiscountAmount(), 0.001);
		assertEquals(0.00, belowMinimum.getTotalDiscountAmount(), 0.001);
		assertEquals(21.00, ticket.getTicketDiscountAmount(), 0.001);
		assertEquals(21.00, ticket.getDiscountAmount(), 0.001);
		assertEquals(79.00, ticket.getTotalAmount(), 0.001);
	}

	/**
	 * 10.00 off three items of 10.00 at 7%: each item 10 x (1 - 10/30) = 6.67, discount 3.33, 9.99
	 * in all; the cent left goes to the first item. Tax 3 x round(6.67 x 7%) = 1.41, total
	 * 20.00 + 1.41. A voided item adds nothing; the ticket takes the latest item delivery date.
	 */
	@Test
	public void ticketDiscountIsSpreadOverItemsWithCentAdjustment() {
		Ticket ticket = new Ticket();
		TicketItem first = PluginHost.item(ticket, "item-1", 10.00, 1, 7.0);
		TicketItem second = PluginHost.item(ticket, "item-2", 10.00, 1, 7.0);
		TicketItem third = PluginHost.item(ticket, "item-3", 10.00, 1, 7.0);
		PluginHost.item(ticket, "voided", 10.00, 1, 7.0).setVoided(true);
		first.setDeliveryDate(new Date(1000));
		second.setDeliveryDate(new Date(5000));
		discount(ticket, 0, 10.0);

		ticket.calculatePrice();

		assertEquals(3.34, first.getAdjustedDiscount(), 0.001);
		assertEquals(6.66, first.getAdjustedSubtotal(), 0.001);
		assertEquals(3.33, second.getAdjustedDiscount(), 0.001);
		assertEquals(3.33, third.getAdjustedDiscount(), 0.001);
		assertEquals(0.47, third.getAdjustedTax(), 0.001);
		assertEquals(30.00, ticket.getSubtotalAmount(), 0.001);
		assertEquals(10.00, ticket.getDiscountAmount(), 0.001);
		assertEquals(1.41, ticket.getTaxAmount(), 0.001);
		assertEquals(21.41, ticket.getTotalAmount(), 0.001);
		assertEquals(new Date(5000), ticket.getDeliveryDate());
	}

	/** 100.00 with 10% then 2.90 off is 12.90; spread, 100 x 0.90 x (1 - 0.029) = 87.39, so all 29 cents left move to the item. */
	@Test
	public void spreadMovesEveryLeftoverCent() {
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "item-1", 100.00, 1);
		discount(ticket, 1, 10.0);
		discount(ticket, 0, 2.90);

		ticket.calculatePrice();

		assertEquals(12.90, item.getAdjustedDiscount(), 0.001);
		assertEquals(12.90, ticket.getDiscountAmount(), 0.001);
		assertEquals(87.10, ticket.getTotalAmount(), 0.001);
	}

	/** Fixed amount: the outlet rate 5.00 once on the ticket. Percentage: 10% of 20.00 per unit, 2 units. */
	@Test
	public void ticketServiceChargeByType() {
		Ticket fixed = serviceChargeTicket(ServiceChargeType.FIXEDAMOUNT, 5.0);
		Ticket percentage = serviceChargeTicket(ServiceChargeType.PERCENTAGE, 10.0);

		fixed.calculatePrice();
		percentage.calculatePrice();

		assertEquals(5.00, fixed.getTicketServiceCharge(), 0.001);
		assertEquals(5.00, fixed.getServiceCharge(), 0.001);
		assertEquals(45.00, fixed.getTotalAmount(), 0.001);
		assertEquals(0.00, percentage.getTicketServiceCharge(), 0.001);
		assertEquals(4.00, percentage.getServiceCharge(), 0.001);
		assertEquals(44.00, percentage.getTotalAmount(), 0.001);
	}

	/**
	 * Total 50.00. Paid 45 (a voided 100 ignored), refunded 5 (a voided 7 ignored): due 50 - 45 + 5
	 * = 10. After 9.98 more: due 0.02, within the tolerance 0.05, becomes 0 and is recorded as -0.02.
	 */
	@Test
	public void paidAndRefundComeFromTransactionsAndToleranceClearsSmallDue() {
		Ticket ticket = new Ticket();
		PluginHost.item(ticket, "item-1", 50.00, 1);
		ticket.setToleranceFactor(0.05);
		transaction(ticket, new PosTransaction(), TransactionType.CREDIT.name(), 45.00, false);
		transaction(ticket, new PosTransaction(), TransactionType.CREDIT.name(), 100.00, true);
		transaction(ticket, new RefundTransaction(), "DEBIT", 5.00, false);
		transaction(ticket, new RefundTransaction(), "DEBIT", 7.00, true);

		ticket.calculatePrice();

		assertEquals(45.00, ticket.getPaidAmount(), 0.001);
		assertEquals(5.00, ticket.getRefundAmount(), 0.001);
		assertTrue(ticket.isRefunded());
		assertEquals(10.00, ticket.getDueAmount(), 0.001);
		assertEquals(0.00, ticket.getToleranceAmount(), 0.001);

		transaction(ticket, new PosTransaction(), TransactionType.CREDIT.name(), 9.98, false);
		ticket.calculatePrice();

		assertEquals(54.98, ticket.getPaidAmount(), 0.001);
		assertEquals(0.00, ticket.getDueAmount(), 0.001);
		assertEquals(-0.02, ticket.getToleranceAmount(), 0.001);
	}

	/**
	 * 10% on net sales 155.00 and 24.00: Math.round(15.5) + Math.round(2.4) = 16 + 2 = 18. Paid 200 counts
	 * as 179 (the net); office share 179 - 18 = 161, so 18 is payable and 161 office received.
	 */
	@Test
	public void referrerPercentageOnNetSalesIsRoundedPerItem() {
		Ticket ticket = referrerTicket("10", "PERCENTAGE", 155.00, 24.00);
		ticket.setReferrerFeePaid(true);
		transaction(ticket, new PosTransaction(), TransactionType.CREDIT.name(), 200.00, false);

		ticket.calculatePrice();

		assertEquals(16.0, ticket.getTicketItems().get(0).getReferrerFeeOnNetSales(), 0.001);
		assertEquals(2.0, ticket.getTicketItems().get(1).getReferrerFeeOnNetSales(), 0.001);
		assertEquals(18.00, ticket.getReferrerFeeOnNetSales(), 0.001);
		assertEquals(18.00, ticket.getTotalReferrerFee(), 0.001);
		assertEquals(18.00, ticket.getRfPayableAmount(), 0.001);
		assertEquals(161.0, Double.parseDouble(ticket.getProperty("officeReceived")), 0.001);
		assertFalse(ticket.isReferrerFeePaid());
	}

	/** 10.00 fixed over three items of 10.00: 3.33, 3.33 and the rest 3.34. 40.00 is above the 30.00 base: 0. */
	@Test
	public void referrerFixedAmountOnNetSalesIsSharedWithRemainderOnLastItem() {
		Ticket ticket = referrerTicket("10", "FIXEDAMOUNT", 10.00, 10.00, 10.00);

		ticket.calculatePrice();

		assertEquals(3.33, ticket.getTicketItems().get(0).getReferrerFeeOnNetSales(), 0.001);
		assertEquals(3.33, ticket.getTicketItems().get(1).getReferrerFeeOnNetSales(), 0.001);
		assertEquals(3.34, ticket.getTicketItems().get(2).getReferrerFeeOnNetSales(), 0.001);
		assertEquals(10.00, ticket.getReferrerFeeOnNetSales(), 0.001);

		ticket.setRfRateOnNetSales("40");
		ticket.calculatePrice();

		assertEquals(0.0, ticket.getTicketItems().get(2).getReferrerFeeOnNetSales(), 0.001);
		assertEquals(0.0, ticket.getReferrerFeeOnNetSales(), 0.001);
	}

	/** 14.09 at 7.1% is a unit tax of round(1.00039) = 1.00; on a price ending in 09 cents the rule makes it 0.99. */
	@Test
	public void floridaTaxRuleV2TakesACentOffATaxOfOne() {
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "item-1", 14.09, 2, 7.1);

		ticket.calculatePrice();
		assertEquals(2.00, item.getTaxAmount(), 0.001);

		ticket.setApplyFloridaTaxRule(true);
		ticket.calculatePrice();
		assertEquals(1.98, item.getTaxAmount(), 0.001);
		assertEquals(1.98, ticket.getTaxAmount(), 0.001);
	}

	/**
	 * Price calculation off: items stay unpriced and totals as stored; only the discount is refreshed.
	 * Reprice to 53.50 on stored subtotal 100, tax 7, total 107: tax part 53.5 x 7 / 107 = 3.50,
	 * discount 100 - (53.50 - 3.50) = 50.00.
	 */
	@Test
	public void ticketWithPriceCalculationOffOnlyRefreshesDiscount() {
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "item-1", 100.00, 1, 7.0);
		ticket.setShouldCalculatePrice(false);
		ticket.setSubtotalAmount(100.0);
		ticket.setTaxAmount(7.0);
		ticket.setTotalAmount(107.0);
		discount(ticket, 2, 53.50);

		ticket.calculatePrice();

		assertEquals(50.00, ticket.getDiscountAmount(), 0.001);
		assertEquals(107.00, ticket.getTotalAmount(), 0.001);
		assertEquals(0.00, item.getSubtotalAmount(), 0.001);
	}

	/**
	 * V1: an item voided in place (stored 5.00 + 0.50 tax) is not priced but counts to the void
	 * totals; a void row pointing at item-1 (-1 x 10.00) is priced and counts too.
	 */
	@Test
	public void v1VoidedItemsCountToVoidTotals() {
		Ticket ticket = v1Ticket();
		v1Item(ticket, "item-1", 10.00, 2, 10.0);
		TicketItem voidedInPlace = v1Item(ticket, "item-2", 5.00, 1, 10.0);
		voidedInPlace.setVoided(true);
		voidedInPlace.setSubtotalAmount(5.0);
		voidedInPlace.setTaxAmount(0.5);
		TicketItem voidRow = v1Item(ticket, "item-3", 10.00, -1);
		voidRow.setVoided(true);
		voidRow.setVoidedItemId("item-1");

		ticket.calculatePrice();

		assertEquals(-10.00, voidRow.getSubtotalAmount(), 0.001);
		assertEquals(10.00, ticket.getSubtotalAmount(), 0.001); // 20 - 10
		assertEquals(15.00, ticket.getVoidSubtotal(), 0.001); // 5 + 10
		assertEquals(15.50, ticket.getVoidTotal(), 0.001); // 5 + 0.50 + 10 + 0
	}

	/**
	 * V1 on 60.00 (10% tax) + 40.00: type 0 5.00 + type 1 10% of 100 = 15 (minimum 150 drops the third).
	 * Tax 6.00 prorated 85 x 6 / 100 = 5.10, total 90.10. Spread: 60 x 85 / 100 = 51, 40 -> 34.
	 */
	@Test
	public void v1TicketDiscountProratesTaxAndAdjustsItemPrices() {
		Ticket ticket = v1Ticket();
		TicketItem taxed = v1Item(ticket, "item-1", 60.00, 1, 10.0);
		TicketItem untaxed = v1Item(ticket, "item-2", 40.00, 1);
		discount(ticket, 0, 5.0);
		discount(ticket, 1, 10.0);
		discount(ticket, 0, 20.0).setMinimumAmount(150.0);

		ticket.calculatePrice();

		assertEquals(15.00, ticket.getTicketDiscountAmount(), 0.001);
		assertEquals(15.00, ticket.getDiscountAmount(), 0.001);
		assertEquals(5.10, ticket.getTaxAmount(), 0.001);
		assertEquals(90.10, ticket.getTotalAmount(), 0.001);
		assertEquals(90.10, ticket.getDueAmount(), 0.001);
		assertEquals(51.00, taxed.getAdjustedUnitPrice(), 0.001);
		assertEquals(9.00, taxed.getAdjustedDiscount(), 0.001);
		assertEquals(5.10, taxed.getAdjustedTax(), 0.001);
		assertEquals(34.00, untaxed.getAdjustedSubtotal(), 0.001);
		assertEquals(6.00, untaxed.getAdjustedDiscount(), 0.001);
	}

	/**
	 * V1 10.00 with two 1.00 extras of one id and a -0.20 modifier, 10% off the ticket's 11.80 (1.18): the item
	 * 9.00, the extras 0.90 each, the negative one -0.18 keeps its sign: 10.62, discount 1.18.
	 */
	@Test
	public void v1AdjustedPriceCountsEveryModifierWithItsSign() {
		Ticket ticket = v1Ticket();
		TicketItem item = v1Item(ticket, "item-1", 10.00, 1);
		PluginHost.modifier(item, "extra", 1.00, 1).setItemId("extra");
		PluginHost.modifier(item, "extra", 1.00, 1).setItemId("extra");
		PluginHost.modifier(item, "less", -0.20, 1).setItemId("less");
		discount(ticket, 1, 10.0);

		ticket.calculatePrice();

		assertEquals(11.80, item.getSubtotalAmount(), 0.001);
		assertEquals(10.62, item.getAdjustedSubtotal(), 0.001);
		assertEquals(1.18, item.getAdjustedDiscount(), 0.001);
	}

	/** V1 gratuity 15% of (50.00 - 10.00 ticket discount) = 6.00, added to the due; a gratuity not auto-calculated stays. */
	@Test
	public void v1GratuityFromOutletRateKeepsManualGratuity() {
		Ticket ticket = v1Ticket();
		v1Item(ticket, "item-1", 50.00, 1);
		discount(ticket, 0, 10.0);
		ticket.setOutletGratuityRate(15.0);

		ticket.calculatePrice();

		assertEquals(6.00, ticket.getGratuity().getAmount(), 0.001);
		assertTrue(ticket.getGratuity().isAutoCalculated());
		assertEquals("outlet-1", ticket.getGratuity().getOutletId());
		assertEquals(40.00, ticket.getTotalAmount(), 0.001);
		assertEquals(46.00, ticket.getDueAmount(), 0.001);

		Gratuity manual = new Gratuity();
		manual.setAmount(3.0);
		ticket.setGratuity(manual);
		ticket.calculatePrice();

		assertEquals(3.00, ticket.getGratuity().getAmount(), 0.001);
		assertEquals(43.00, ticket.getDueAmount(), 0.001);
	}

	/**
	 * V1 total 12.37. Nothing paid: due kept. Paid 12.34: due 0.03 rounds to 0.05 (tolerance 0.02),
	 * without a store it stays 0.03; with a currency tolerance of 0.05 the due becomes 0 and the
	 * tolerance -0.03.
	 */
	@Test
	public void v1PennyRoundingAndCurrencyToleranceOnceSomethingIsPaid() {
		DataProvider.get().getStore().setAllowPenyRounding(true);
		Ticket ticket = v1Ticket();
		v1Item(ticket, "item-1", 12.37, 1);

		ticket.calculatePrice();
		assertEquals(12.37, ticket.getDueAmount(), 0.001);
		assertEquals(0.00, ticket.getToleranceAmount(), 0.001);

		ticket.setPaidAmount(12.34);
		ticket.calculatePrice();
		assertEquals(0.05, ticket.getDueAmount(), 0.001);
		assertEquals(0.02, ticket.getToleranceAmount(), 0.001);

		// no store: no rounding, the due 0.03 stays
		Store store = DataProvider.get().getStore();
		DataProvider.get().setStore(null);
		ticket.calculatePrice();
		assertEquals(0.03, ticket.getDueAmount(), 0.001);
		assertEquals(0.00, ticket.getToleranceAmount(), 0.001);
		DataProvider.get().setStore(store);

		Currency currency = new Currency();
		currency.setTolerance(0.05);
		DataProvider.get().setMainCurrency(currency);
		ticket.calculatePrice();
		assertEquals(0.00, ticket.getDueAmount(), 0.001);
		assertEquals(-0.03, ticket.getToleranceAmount(), 0.001);
	}

	/**
	 * V1 rule at 7%: 12.08 -> 0.8456 rounded up to 0.85, cents 08, so 0.84; 12.20 -> 0.854 rounded down
	 * to 0.85, cents above 09, so 0.86. With the store setting off both are 0.85.
	 */
	@Test
	public void v1FloridaTaxRuleFollowsStoreSetting() {
		Ticket ticket = v1Ticket();
		TicketItem roundedUp = v1Item(ticket, "item-1", 12.08, 1, 7.0);
		TicketItem roundedDown = v1Item(ticket, "item-2", 12.20, 1, 7.0);

		ticket.calculatePrice();
		assertEquals(0.85, roundedUp.getTaxAmount(), 0.001);
		assertEquals(0.85, roundedDown.getTaxAmount(), 0.001);

		Store store = DataProvider.get().getStore();
		store.setEnableFloridaTaxRule(true);
		ticket.calculatePrice();
		assertEquals(0.84, roundedUp.getTaxAmount(), 0.001);
		assertEquals(0.86, roundedDown.getTaxAmount(), 0.001);
	}

	private static TicketDiscount discount(Ticket ticket, int type, double value) {
		TicketDiscount discount = new TicketDiscount();
		discount.setType(type);
		discount.setValue(value);
		ticket.getDiscounts().add(discount);
		return discount;
	}

	private static void transaction(Ticket ticket, PosTransaction transaction, String type, double amount, boolean voided) {
		transaction.setTransactionType(type);
		transaction.setAmount(amount);
		transaction.setVoided(voided);
		ticket.addTotransactions(transaction);
	}

	private static Ticket serviceChargeTicket(ServiceChargeType type, double outletRate) {
		Ticket ticket = new Ticket();
		ticket.setServiceChargeApplicable(true);
		ticket.setServiceChargeType(type);
		ticket.setOutletServiceChargeRate(outletRate);
		PluginHost.item(ticket, "item-1", 20.00, 2).setServiceChargeApplicable(true);
		return ticket;
	}

	private static Ticket referrerTicket(String rate, String type, double... prices) {
		Ticket ticket = new Ticket();
		ticket.setReferrerId("referrer-1");
		ticket.setRfRateOnNetSales(rate);
		ticket.setRfOnNetSalesType(type);
		for (int i = 0; i < prices.length; i++) {
			PluginHost.item(ticket, "item-" + i, prices[i], 1);
		}
		return ticket;
	}

	private static Ticket v1Ticket() {
		Ticket ticket = new Ticket();
		ticket.setDataVersion(1);
		return ticket;
	}

	private static TicketItem v1Item(Ticket ticket, String id, double unitPrice, double quantity, double... taxRates) {
		TicketItem item = PluginHost.item(ticket, id, unitPrice, quantity, taxRates);
		item.setDataVersion(1);
		return item;
	}
}
