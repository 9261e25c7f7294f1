/*
 * Works out how much a per-item discount takes off a ticket item and writes that amount back onto
 * the discount. The amount is limited by coupon quantity and by the item subtotal. The double path
 * either resets the stored amounts or, on a modifier pass, adds to the amount already stored, so
 * the base call must come before any modifier calls. A deprecated BigDecimal path applies the same
 * limits without flooring the quantity, and one shared instance is served by getInstance.
 */
package com.pelbeno.pos.pricecalc;

import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.util.pricecalc.TicketItemDiscountCalculation;
import com.floreantpos.util.DiscountUtil;
import com.floreantpos.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TicketItemDiscountCalc implements TicketItemDiscountCalculation {
	private static TicketItemDiscountCalc instance = new TicketItemDiscountCalc();

	@Override
	public double calculateDiscount(TicketItemDiscount ticketItemDiscount, double subtotalAmount) {
		return calculateDiscount(ticketItemDiscount, subtotalAmount, false);
	}

	/**
	 * When modifier is true, the result is added to the stored amount and amountWithoutModifiers
	 * is left as it was.
	 */
	public double calculateDiscount(TicketItemDiscount ticketItemDiscount, double subtotalAmount, boolean modifier) {
		double quantity = 1;

		double couponQuantity = ticketItemDiscount.getCouponQuantity();

		if (ticketItemDiscount.getMinimumAmount() > 1) {
			// Only a minimum amount above 1 sets a quantity, and the coupon quantity is capped at
			// it: with item quantity 7 and minimum 3 it is floor(7/3) = 2. With quantity 2 it
			// floors to 0, which zeroes the coupon quantity and so the discount.
			quantity = Math.abs(Math.floor(ticketItemDiscount.getTicketItem().getQuantity() / ticketItemDiscount.getMinimumAmount()));

			if (couponQuantity > quantity) {
				couponQuantity = quantity;
			}
		}

		// The per-coupon amount is multiplied by the coupon count: 2.50 per coupon with 2 coupons
		// gives 5.00.
		double discountAmount = DiscountUtil.calculateDiscountAmount(ticketItemDiscount, subtotalAmount) * couponQuantity;

		// Only positive discounts are capped. A discount of 12 on a subtotal of 10 becomes 10, and
		// negative amounts pass through unchanged.
		if (discountAmount > 0) {
			if (discountAmount > Math.abs(subtotalAmount)) {
				discountAmount = subtotalAmount;
			}
		}
		if (modifier) {
			// discount amount without modifiers + discount amount of all modifiers
			ticketItemDiscount.setAmount(NumberUtil.round(ticketItemDiscount.getAmount() + discountAmount));
		} else {
			// discount amount without modifiers
			ticketItemDiscount.setAmountWithoutModifiers(NumberUtil.round(discountAmount));
			ticketItemDiscount.setAmount(NumberUtil.round(discountAmount));
		}
		return discountAmount;
	}

	@Override
	@Deprecated
	public BigDecimal calculateDiscount(TicketItemDiscount ticketItemDiscount, BigDecimal subtotalAmount) {
		BigDecimal quantity = NumberUtil.convertToBigDecimal("1");
		BigDecimal couponQuantity = NumberUtil.convertToBigDecimal(ticketItemDiscount.getCouponQuantity());
		BigDecimal minAmount = NumberUtil.convertToBigDecimal(ticketItemDiscount.getMinimumAmount());

		if (minAmount.compareTo(BigDecimal.ONE) > 0) {
			// The quantity is not floored here, so 7 / 3 keeps its fraction as 2.3333 to four
			// places.
			quantity = NumberUtil.convertToBigDecimal(ticketItemDiscount.getTicketItem().getQuantity()).divide(minAmount, 4, RoundingMode.HALF_DOWN);

			if (couponQuantity.compareTo(quantity) >= 0) {
				couponQuantity = quantity;
			}
		}

		BigDecimal discountAmount = DiscountUtil.calculateDiscountAmount(ticketItemDiscount, subtotalAmount).multiply(couponQuantity);

		if (discountAmount.compareTo(BigDecimal.ZERO) > 0) {
			if (discountAmount.compareTo(subtotalAmount) > 0) {
				discountAmount = subtotalAmount;
			}
		}
		// Only the total amount is stored, and amountWithoutModifiers is left untouched.
		ticketItemDiscount.setAmount(discountAmount.doubleValue());
		return discountAmount;
	}

	public static TicketItemDiscountCalc getInstance() {
		return instance;
	}
}
