package com.pelbeno.pos.pricecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.floreantpos.model.Discount;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketDiscount;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.util.pricecalc.DiscountCalcFactory;
import com.floreantpos.model.util.pricecalc.DiscountCalculator;
import com.floreantpos.model.util.pricecalc.PriceCalcRegistry;
import com.floreantpos.model.util.pricecalc.TicketCalc;
import com.floreantpos.util.DiscountUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DiscountTest {

	@Before
	public void setUp() {
		PluginHost.load();
	}

	/** An item "dc-1" at 10.00 with the given quantity, carrying one discount. */
	private static TicketItemDiscount discount(double quantity, int type, double value, double minimum) {
		TicketItem item = PluginHost.item(new Ticket(), "dc-1", 10.00, quantity);
		TicketItemDiscount discount = PluginHost.itemDiscount(item, type, value);
		discount.setMinimumAmount(minimum);
		return discount;
	}

	private static TicketDiscount ticketDiscount(int type, Double value, double couponQuantity, double minimum) {
		TicketDiscount discount = new TicketDiscount();
		discount.setType(type);
		discount.setValue(value);
		discount.setCouponQuantity(couponQuantity);
		discount.setMinimumAmount(minimum);
		return discount;
	}

	/** 7 x 10.00, 10% on whole groups of 3: floor(7/3) = 2 groups x 3 items x 1.00 = 6.00 off 70.00. */
	@Test
	public void itemDiscountWithMinimumIsPricedThroughTheHost() {
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "dc-1", 10.00, 7);
		TicketItemDiscount discount = PluginHost.itemDiscount(item, 1, 10.0);
		discount.setMinimumAmount(3.0);
		discount.setApplyIfDivisible(true);

		ticket.calculatePrice();

		assertEquals(6.00, discount.getAmount(), 0.001);
		assertEquals(70.00, ticket.getSubtotalAmount(), 0.001);
		assertEquals(6.00, ticket.getDiscountAmount(), 0.001);
		assertEquals(64.00, ticket.getTotalAmount(), 0.001);
	}

	@Test
	public void itemDiscountCountsWholeGroupsZeroesBelowMinimumAndCapsAtSubtotal() {
		// 2.00 per whole group of 3: floor(7/3) = 2 -> 4.00, times 2 coupons = 8.00
		TicketItemDiscount groups = discount(7, 0, 2.0, 3.0);
		groups.setCouponQuantity(2.0);
		assertEquals(8.00, groups.calculateDiscount(70.00), 0.001);
		assertEquals(8.00, groups.getAmount(), 0.001);
		assertEquals(8.00, groups.getAmountWithoutModifiers(), 0.001);
		// 5 coupons are capped at the 2 whole groups
		groups.setCouponQuantity(5.0);
		assertEquals(8.00, groups.calculateDiscount(70.00), 0.001);

		// 10% is 2.00 on 2 items, but floor(2/3) = 0 zeroes the coupon quantity
		TicketItemDiscount below = discount(2, 1, 10.0, 3.0);
		assertEquals(0.00, below.calculateDiscount(20.00), 0.001);

		// 15.00 off 10.00 is capped at 10.00; on -10.00 the signed subtotal is kept
		TicketItemDiscount cap = discount(1, 0, 15.0, 0.0);
		assertEquals(10.00, cap.calculateDiscount(10.00), 0.001);
		assertEquals(10.00, cap.getAmount(), 0.001);
		assertEquals(-10.00, cap.calculateDiscount(-10.00), 0.001);
	}

	/** Item part: 2 x round(10.00 x 10%) = 2.00; modifiers 5.00: unit 2.50 -> 0.25 x 2 = 0.50 added on. */
	@Test
	public void modifierFlagAddsOntoStoredAmount() {
		TicketItemDiscount discount = discount(2, 1, 10.0, 0.0);
		TicketItemDiscountCalc calc = TicketItemDiscountCalc.getInstance();

		assertEquals(2.00, calc.calculateDiscount(discount, 20.00, false), 0.001);
		assertEquals(0.50, calc.calculateDiscount(discount, 5.00, true), 0.001);

		assertEquals(2.50, discount.getAmount(), 0.001);
		assertEquals(2.00, discount.getAmountWithoutModifiers(), 0.001);
	}

	@Test
	public void bigDecimalDiscountKeepsGroupRatioToFourPlaces() {
		TicketItemDiscountCalc calc = TicketItemDiscountCalc.getInstance();

		// amount 3.00 (type 2); ratio 2/3 -> 0.6667 (HALF_DOWN, 4 places) caps 1 coupon: 3 x 0.6667 = 2.0001
		TicketItemDiscount below = discount(2, 2, 3.0, 3.0);
		assertEquals(2.0001, calc.calculateDiscount(below, new BigDecimal("20")).doubleValue(), 1e-9);
		assertEquals(2.0001, below.getAmount(), 1e-9);

		// type 0: 7/3 floored to 2.3333 groups x 2.00 = 4.6666; 5 coupons capped at 2.3333:
		// 4.6666 x 2.3333 = 10.88857778
		TicketItemDiscount groups = discount(7, 0, 2.0, 3.0);
		groups.setCouponQuantity(5.0);
		assertEquals(10.88857778, calc.calculateDiscount(groups, new BigDecimal("70")).doubleValue(), 1e-9);

		// capped at the subtotal
		assertEquals(4.00, calc.calculateDiscount(groups, new BigDecimal("4")).doubleValue(), 1e-9);
	}

	@Test
	public void itemDiscountAmountByType() {
		// type 0 without minimum: the value itself
		assertEquals(3.00, DiscountUtil.calculateDiscountAmount(discount(7, 0, 3.0, 0.0), 70.00), 0.001);
		// type 1: unit round(10/3) = 3.33, 10% = 0.333 -> 0.33, x 3 = 0.99 (not round(1.00))
		assertEquals(0.99, DiscountUtil.calculateDiscountAmount(discount(3, 1, 10.0, 0.0), 10.00), 0.001);
		// type 1 with minimum 3, not applyIfDivisible: all 7 items, 7 x 1.00 = 7.00
		assertEquals(7.00, DiscountUtil.calculateDiscountAmount(discount(7, 1, 10.0, 3.0), 70.00), 0.001);
		// type 2: the raw value, subtotal ignored
		assertEquals(4.00, DiscountUtil.calculateDiscountAmount(discount(7, 2, 4.0, 0.0), 0.00), 0.001);
		// type 3 with minimum: through both switches to 0
		assertEquals(0.00, DiscountUtil.calculateDiscountAmount(discount(7, 3, 4.0, 3.0), 70.00), 0.001);
	}

	@Test
	public void ticketDiscountAmountByType() {
		DiscountCalculator calc = DiscountCalcFactory.getCalc();
		// type 0: the value, not capped
		assertEquals(50.00, calc.calculateDiscountAmount(20.00, ticketDiscount(0, 50.0, 1, 0)), 0.001);
		// type 1: 200 x (10 x 2)% = 40; 200 x (60 x 2)% = 240 capped at 200
		assertEquals(40.00, calc.calculateDiscountAmount(200.00, ticketDiscount(1, 10.0, 2, 0)), 0.001);
		assertEquals(200.00, calc.calculateDiscountAmount(200.00, ticketDiscount(1, 60.0, 2, 0)), 0.001);
		// type 2: 0 on a zero subtotal, else the value
		assertEquals(0.00, calc.calculateDiscountAmount(0.00, ticketDiscount(2, 7.0, 1, 0)), 0.001);
		assertEquals(7.00, calc.calculateDiscountAmount(100.00, ticketDiscount(2, 7.0, 1, 0)), 0.001);
		// other: 200 x 5% = 10
		assertEquals(10.00, calc.calculateDiscountAmount(200.00, ticketDiscount(3, 5.0, 1, 0)), 0.001);
	}

	/** Subtotal 100, item discount 10, tax 9 of total 99; reprice to 66: tax share 66 x 9/99 = 6. */
	@Test
	public void repriceDiscountTakesOutTaxShareUnlessIncluded() {
		Ticket ticket = new Ticket();
		ticket.setSubtotalAmount(100.0);
		ticket.setItemDiscountAmount(10.0);
		ticket.setTaxAmount(9.0);
		ticket.setTotalAmount(99.0);
		DiscountCalculator calc = DiscountCalcFactory.getCalc();

		// 100 - 10 - (66 - 6) = 30
		assertEquals(30.00, calc.calculateRepriceDiscount(ticket, 66.0), 0.001);
		// tax included: 100 - 10 - 66 = 24
		ticket.setTaxIncluded(true);
		assertEquals(24.00, calc.calculateRepriceDiscount(ticket, 66.0), 0.001);

		ticket.setTotalAmount(0.0);
		assertEquals(0.00, calc.calculateRepriceDiscount(ticket, 66.0), 0.001);
	}

	@Test
	public void maxDiscountByStoredAmountAndByPrice() {
		DiscountCalc calc = DiscountCalc.getInstance();
		TicketItemDiscount two = discount(1, 0, 9.0, 0);
		two.setAmount(2.0);
		TicketItemDiscount five = discount(1, 0, 1.0, 0);
		five.setAmount(5.0);
		TicketItemDiscount three = discount(1, 0, 1.0, 0);
		three.setAmount(3.0);
		assertSame(five, calc.getMaxDiscount(Arrays.asList(two, five, three)));
		assertNull(calc.getMaxDiscount(new ArrayList<TicketItemDiscount>()));

		// 15.00 off vs 20%: 20.00 at price 100, but only 10.00 at price 50
		TicketDiscount amount = ticketDiscount(0, 15.0, 1, 0);
		amount.setTotalDiscountAmount(99.0);
		TicketDiscount percent = ticketDiscount(1, 20.0, 1, 0);
		assertSame(percent, calc.getMaxDiscount(Arrays.asList(amount, percent), 100.00));
		assertSame(amount, calc.getMaxDiscount(Arrays.asList(amount, percent), 50.00));
		assertNull(calc.getMaxDiscount(null, 100.00));
	}

	@Test
	public void percentageHelpers() {
		DiscountCalc calc = DiscountCalc.getInstance();
		// 100 - 80/100 x 100 = 20
		assertEquals(20.0, calc.calculatePercentageForTotal(80.0, 100.0), 1e-9);
		// 100 - (50 - 5)/50 x 100 = 10
		assertEquals(10.0, calc.calculateDiscountPercentageFromAmount(50.0, 5.0), 1e-9);
		// the percentage is a fraction: 50 x 0.1 = 5
		assertEquals(5.0, calc.calculatePercentDiscount(50.0, 0.1), 1e-9);
	}

	@Test
	public void convertToTicketDiscountByOriginalTypeAndLoyaltyDiscount() {
		Ticket ticket = new Ticket();
		ticket.setTotalAmount(100.0);
		TicketCalc calc = PriceCalcRegistry.ticketCalc(2);
		Discount source = new Discount();
		source.setId("disc-1");
		source.setName("Five off");
		source.setValue(5.0);
		source.setOriginalValue(5.0);
		source.setMinimumBuy(20.0);

		TicketDiscount amount = calc.convertToTicketDiscount(source, ticket);
		assertEquals("disc-1", amount.getDiscountId());
		assertEquals("Five off", amount.getName());
		assertEquals(0, amount.getType().intValue());
		assertEquals(5.0, amount.getValue(), 1e-9);
		assertEquals(20.0, amount.getMinimumAmount(), 1e-9);
		assertEquals(0, amount.getOriginalType().intValue());
		assertEquals(5.0, amount.getOriginalValue(), 1e-9);
		assertEquals(1.0, amount.getCouponQuantity(), 1e-9);
		assertSame(ticket, amount.getTicket());

		// type 2: a new total of 80 on 100 becomes 20%
		source.setType(2);
		source.setValue(80.0);
		TicketDiscount reprice = calc.convertToTicketDiscount(source, ticket);
		assertEquals(1, reprice.getType().intValue());
		assertEquals(20.0, reprice.getValue(), 1e-9);
		assertEquals(2, reprice.getOriginalType().intValue());

		source.setType(1);
		source.setValue(15.0);
		assertEquals(15.0, calc.convertToTicketDiscount(source, ticket).getValue(), 1e-9);

		TicketDiscount loyalty = calc.buildLoyaltyDiscount(ticket);
		assertEquals("loyalty", loyalty.getDiscountId());
		assertEquals("Loyalty", loyalty.getName());
		assertEquals(3, loyalty.getType().intValue());
		assertEquals(1.0, loyalty.getMinimumAmount(), 1e-9);
		assertNull(loyalty.getValue());
		assertEquals(1.0, loyalty.getCouponQuantity(), 1e-9);
		assertSame(ticket, loyalty.getTicket());
	}

	/** Lines: dc-a 2 x 8.00, dc-a 1 x 6.00, dc-b 3 x 4.00 (subtotals 16, 6, 12); coupon value 25. */
	@Test
	public void discountFromTypeCountsDistinctMenuItems() {
		Ticket ticket = new Ticket();
		PluginHost.item(ticket, "dc-a", 8.00, 2).setSubtotalAmountWithoutModifiers(16.0);
		TicketItem again = PluginHost.item(ticket, "dc-a2", 6.00, 1);
		again.setMenuItemId("dc-a");
		again.setSubtotalAmountWithoutModifiers(6.0);
		PluginHost.item(ticket, "dc-b", 4.00, 3).setSubtotalAmountWithoutModifiers(12.0);
		TicketCalc calc = PriceCalcRegistry.ticketCalc(2);

		// 0, 3: 25; 1: 2 menu items x 25 = 50; 2: 25 x (2 + 1 + 3) = 150;
		// 4: 8 x 25% + 4 x 25% = 3 (first dc-a line only); 5: 34 x 25% = 8.5; 6: 40 x 25% = 10
		double[] expected = { 25, 50, 150, 25, 3, 8.5, 10, 0 };
		for (int type = 0; type < expected.length; type++) {
			TicketDiscount coupon = ticketDiscount(type, 25.0, 1, 0);
			assertEquals("type " + type, expected[type], calc.calculateDiscountFromType(ticket, coupon, 40.00), 0.001);
		}
	}

	/** Subtotal 50 without returns, item discounts 10: base 40. */
	@Test
	public void discountPercentageRate() {
		Ticket ticket = new Ticket();
		ticket.putSubtotalWithoutReturnedItems(50.0);
		ticket.putItemDiscountWithoutReturnedItems(10.0);
		TicketPriceCalcV2 calc = TicketPriceCalcV2.getInstance();

		// amount 5.00 x 2 coupons = 10 of 40 -> 0.25
		assertEquals(0.25, calc.getDiscountPercentageRate(ticket, ticketDiscount(0, 5.0, 2, 0)), 1e-9);
		// 10% x 2 coupons = 0.20; a minimum equal to the base still applies
		assertEquals(0.20, calc.getDiscountPercentageRate(ticket, ticketDiscount(1, 10.0, 2, 40.0)), 1e-9);
		assertEquals(0.00, calc.getDiscountPercentageRate(ticket, ticketDiscount(1, 10.0, 2, 40.01)), 1e-9);
		// amount 50 of 40 = 125% capped at 1
		assertEquals(1.00, calc.getDiscountPercentageRate(ticket, ticketDiscount(3, 50.0, 1, 0)), 1e-9);
	}
}
