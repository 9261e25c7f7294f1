/*
 * Computes a ticket item's money fields (subtotal, discount, service charge, tax, total and cost),
 * each with and without modifiers, and writes them back onto the item. calculatePrice builds them
 * from unit price and quantity through the private discount, service charge and tax helpers, then
 * prices each modifier and adds its amounts. calculateAdjustedPrice reads the without-modifier
 * values that calculatePrice stored and spreads the ticket-level discount over the item in
 * proportion, so it must run after calculatePrice and after the ticket's totals exist. Combo,
 * modifier-editing and void operations are passed unchanged to TicketItemPriceCalcV2.
 */
package com.pelbeno.pos.pricecalc;

import com.floreantpos.model.CashDrawer;
import com.floreantpos.model.MenuItemModifierSpec;
import com.floreantpos.model.MenuModifier;
import com.floreantpos.model.Multiplier;
import com.floreantpos.model.OrderType;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.TicketItemModifier;
import com.floreantpos.model.TicketItemTax;
import com.floreantpos.model.User;
import com.floreantpos.model.VoidItem;
import com.floreantpos.model.util.pricecalc.TicketItemCalc;
import com.floreantpos.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TicketItemPriceCalcV1 implements TicketItemCalc {

	/**
	 * Created eagerly and holding no other state, so every caller of getInstance shares this
	 * object and only the items passed in carry data.
	 */
	private static TicketItemPriceCalcV1 instance = new TicketItemPriceCalcV1();

	@Override
	public void calculatePrice(TicketItem ticketItem) {
		// Seat items are skipped, so every stored amount on them stays as it was.
		if (ticketItem.isTreatAsSeat()) {
			return;
		}

		BigDecimal unitPrice = NumberUtil.convertToBigDecimal(ticketItem.getUnitPrice().doubleValue());
		BigDecimal itemQuantity = NumberUtil.convertToBigDecimal(ticketItem.getQuantity().doubleValue());

		BigDecimal subtotalWithoutModifiers = unitPrice.multiply(itemQuantity);
		// The item's own discount is taken on price times quantity alone, e.g. unit price 5 and
		// quantity 2 give a base of 10.
		BigDecimal discountWithoutModifiers = calculateDiscount(ticketItem, subtotalWithoutModifiers);
		// Service charge here covers only the item's discounted base; each modifier's service
		// charge is added inside the loop below.
		BigDecimal serviceCharge = calculateServiceCharge(ticketItem, subtotalWithoutModifiers.subtract(discountWithoutModifiers));
		BigDecimal modifierSubtotal = NumberUtil.convertToBigDecimal("0");
		BigDecimal modifierDiscount = NumberUtil.convertToBigDecimal("0");
		BigDecimal modifierTax = NumberUtil.convertToBigDecimal("0");
		double cost = (ticketItem.getUnitCost() * ticketItem.getQuantity());
		double modifierCost = 0;

		BigDecimal taxWithoutModifiers = null;
		// With tax on service charge the base becomes subtotal minus discount plus service charge,
		// e.g. 10 - 1 + 0.9 = 9.9; otherwise it is 9.
		if (ticketItem.isTaxOnServiceCharge())
			taxWithoutModifiers = calculateTax(ticketItem, subtotalWithoutModifiers.subtract(discountWithoutModifiers).add(serviceCharge));
		else
			taxWithoutModifiers = calculateTax(ticketItem, subtotalWithoutModifiers.subtract(discountWithoutModifiers));

		List<TicketItemModifier> ticketItemModifiers = ticketItem.getTicketItemModifiers();

		if (ticketItemModifiers != null) {

			// Holds the item ids of modifiers already summed, so a section-wise priced modifier
			// whose id appeared earlier is priced but not added a second time.
			Set<String> averagePricedModifierIds = new HashSet<String>();
			for (TicketItemModifier modifier : ticketItemModifiers) {
				// Info-only modifiers are neither priced nor counted in any total.
				if (modifier.isInfoOnly()) {
					continue;
				}
				// The modifier has to price itself before its subtotal, discount, tax, service
				// charge and cost are read below.
				modifier.calculatePrice();

				if (modifier.isShouldSectionWisePrice() && averagePricedModifierIds.contains(modifier.getItemId())) {
					continue;
				}

				modifierSubtotal = modifierSubtotal.add(NumberUtil.convertToBigDecimal(modifier.getSubTotalAmount().doubleValue()));
				modifierDiscount = modifierDiscount.add(NumberUtil.convertToBigDecimal(modifier.getDiscountAmount().doubleValue()));
				modifierTax = modifierTax.add(NumberUtil.convertToBigDecimal(modifier.getTaxAmount().doubleValue()));
				serviceCharge = serviceCharge.add(NumberUtil.convertToBigDecimal(modifier.getServiceCharge().doubleValue()));
				modifierCost += modifier.getTotalCost();
				// The id is recorded for every counted modifier, section-wise or not, so a later
				// section-wise modifier with the same id is also skipped.
				averagePricedModifierIds.add(modifier.getItemId());
			}
		}

		BigDecimal subtotal = subtotalWithoutModifiers.add(modifierSubtotal);
		// The discount is worked out again on the subtotal including modifiers, so discounts also
		// reach the modifier amounts.
		BigDecimal discount = calculateDiscount(ticketItem, subtotal);
		BigDecimal tax = taxWithoutModifiers.add(modifierTax);

		BigDecimal total = NumberUtil.convertToBigDecimal("0");
		BigDecimal totalWithoutModifiers = NumberUtil.convertToBigDecimal("0");

		// With tax included the tax is already inside the price and is not added, e.g. subtotal 11
		// with 1 tax inside gives total 11 plus service charge, not 12.
		if (ticketItem.isTaxIncluded()) {
			total = subtotal.subtract(discount).add(serviceCharge);
			totalWithoutModifiers = subtotalWithoutModifiers.subtract(discountWithoutModifiers).add(serviceCharge);
		}
		else {
			total = subtotal.subtract(discount).add(tax).add(serviceCharge);
			totalWithoutModifiers = subtotalWithoutModifiers.subtract(discountWithoutModifiers).add(taxWithoutModifiers).add(serviceCharge);
		}

		// Cost stays in double arithmetic and is stored without rounding, unlike the money amounts
		// below.
		ticketItem.setTotalCost(cost + modifierCost);
		ticketItem.setTotalCostWithoutModifiers(cost);

		ticketItem.setSubtotalAmount(NumberUtil.round(subtotal.doubleValue()));
		ticketItem.setSubtotalAmountWithoutModifiers(NumberUtil.round(subtotalWithoutModifiers.doubleValue()));
		ticketItem.setDiscountAmount(NumberUtil.round(discount.doubleValue()));
		ticketItem.setDiscountWithoutModifiers(NumberUtil.round(discountWithoutModifiers.doubleValue()));
		ticketItem.setTaxAmount(NumberUtil.round(tax.doubleValue()));
		ticketItem.setTaxAmountWithoutModifiers(NumberUtil.round(taxWithoutModifiers.doubleValue()));
		ticketItem.setServiceCharge(NumberUtil.round(serviceCharge.doubleValue()));
		ticketItem.setTotalAmount(NumberUtil.round(total.doubleValue()));
		ticketItem.setTotalAmountWithoutModifiers(NumberUtil.round(totalWithoutModifiers.doubleValue()));

		// The adjusted fields start equal to the plain ones, so they hold meaningful values until
		// calculateAdjustedPrice replaces them; the unit price is stored unrounded.
		ticketItem.setAdjustedUnitPrice(unitPrice.doubleValue());
		ticketItem.setAdjustedDiscount(NumberUtil.round(discount.doubleValue()));
		ticketItem.setAdjustedDiscountWithoutModifiers(NumberUtil.round(discountWithoutModifiers.doubleValue()));
		ticketItem.setAdjustedSubtotal(NumberUtil.round(subtotal.doubleValue()));
		ticketItem.setAdjustedSubtotalWithoutModifiers(NumberUtil.round(subtotalWithoutModifiers.doubleValue()));
		ticketItem.setAdjustedTax(NumberUtil.round(tax.doubleValue()));
		ticketItem.setAdjustedTaxWithoutModifiers(NumberUtil.round(taxWithoutModifiers.doubleValue()));
		ticketItem.setAdjustedTotal(NumberUtil.round(total.doubleValue()));
		ticketItem.setAdjustedTotalWithoutModifiers(NumberUtil.round(totalWithoutModifiers.doubleValue()));
	}

	@Override
	public void calculateAdjustedPrice(TicketItem ticketItem) {
		if (ticketItem.isTreatAsSeat()) {
			return;
		}

		Ticket ticket = ticketItem.getTicket();
		// Without a ticket there are no ticket totals to share out, so the adjusted values from
		// calculatePrice remain.
		if (ticket == null) {
			return;
		}

		// The ticket subtotal here includes voided items.
		BigDecimal ticketSubtotalAmount = NumberUtil.convertToBigDecimal(ticket.getSubtotalAmountWithVoidItems());
		BigDecimal ticketDiscountAmount = NumberUtil.convertToBigDecimal(ticket.getTicketDiscountAmount());
		BigDecimal itemDiscountAmount = NumberUtil.convertToBigDecimal(ticket.getItemDiscountAmount());

		BigDecimal ticketSubtotalAfterItemDiscount = ticketSubtotalAmount.subtract(itemDiscountAmount);
		BigDecimal ticketSubtotalAfterAllDiscount = ticketSubtotalAfterItemDiscount.subtract(ticketDiscountAmount);

		// The item's own amount after its item discount, excluding modifiers, taken from the
		// values calculatePrice stored.
		BigDecimal subtotalAfterDiscount = NumberUtil.convertToBigDecimal(ticketItem.getSubtotalAmountWithoutModifiers().doubleValue()).subtract(
			NumberUtil.convertToBigDecimal(ticketItem.getDiscountWithoutModifiers().doubleValue()));

		BigDecimal adjustedSubtotalWithoutModifiers = subtotalAfterDiscount;
		// Scales the item by the share left after the ticket discount: ticket 100, item discounts
		// 0, ticket discount 10, item 20 gives 20 × 90 / 100 = 18.0000. A zero divisor leaves the
		// item unscaled and avoids an ArithmeticException.
		if (ticketSubtotalAfterItemDiscount.compareTo(BigDecimal.ZERO) != 0) {
			adjustedSubtotalWithoutModifiers = subtotalAfterDiscount.multiply(ticketSubtotalAfterAllDiscount).divide(ticketSubtotalAfterItemDiscount, 4,
				RoundingMode.HALF_UP);
		}

		// Service charge is recomputed on the adjusted base; the tax base below always includes
		// it, whatever isTaxOnServiceCharge returns.
		BigDecimal serviceCharge = calculateServiceCharge(ticketItem, adjustedSubtotalWithoutModifiers);

		BigDecimal adjustedTaxWithoutModifiers = calculateTax(ticketItem, adjustedSubtotalWithoutModifiers.add(serviceCharge));

		BigDecimal itemQuantity = NumberUtil.convertToBigDecimal(ticketItem.getQuantity().doubleValue());
		// Example: adjusted 18 over quantity 2 gives 9.0000. A quantity of zero makes divide throw
		// ArithmeticException; this runs before the negative check, so a negative value reaches
		// the unit price.
		BigDecimal adjustedUnitPrice = adjustedSubtotalWithoutModifiers.divide(itemQuantity, 4, RoundingMode.HALF_UP);

		BigDecimal modifierAdjustedSubtotal = NumberUtil.convertToBigDecimal("0");
		BigDecimal modifierAdjustedDiscount = NumberUtil.convertToBigDecimal("0");
		BigDecimal modifierAdjustedTax = NumberUtil.convertToBigDecimal("0");

		// Only the value used from here on is clamped; service charge, tax and unit price above
		// were already computed from the unclamped amount.
		if (adjustedSubtotalWithoutModifiers.doubleValue() < 0) {
			//We can not set ticket item as negative
			adjustedSubtotalWithoutModifiers = BigDecimal.ZERO;
		}

		List<TicketItemModifier> ticketItemModifiers = ticketItem.getTicketItemModifiers();
		if (ticketItemModifiers != null) {
			Set<String> averagePricedModifierIds = new HashSet<String>();
			for (TicketItemModifier modifier : ticketItemModifiers) {
				if (modifier.isInfoOnly()) {
					continue;
				}

				// Each modifier's adjusted amounts come from the modifier calculator, not from
				// this class.
				TicketItemModifierPriceCalcV2.getInstance().calculateAdjustedPrice(modifier);

				// As in calculatePrice, a section-wise priced modifier whose id was seen before is
				// counted once.
				if (modifier.isShouldSectionWisePrice() && averagePricedModifierIds.contains(modifier.getItemId())) {
					continue;
				}

				// Modifier amounts are added with their signs, as in calculatePrice.
				modifierAdjustedSubtotal = modifierAdjustedSubtotal.add(NumberUtil.convertToBigDecimal(modifier.getAdjustedSubtotal().doubleValue()));
				modifierAdjustedDiscount = modifierAdjustedDiscount.add(NumberUtil.convertToBigDecimal(modifier.getAdjustedDiscount().doubleValue()));
				modifierAdjustedTax = modifierAdjustedTax.add(NumberUtil.convertToBigDecimal(modifier.getAdjustedTax().doubleValue()));
				// Ids are recorded for all counted modifiers, matching the rule in calculatePrice.
				averagePricedModifierIds.add(modifier.getItemId());
			}
		}

		BigDecimal adjustedSubtotal = adjustedSubtotalWithoutModifiers.add(modifierAdjustedSubtotal);
		// The adjusted discount is the gap between the original subtotal and the adjusted one, so
		// it folds item and ticket discounts together: 20 - 18 = 2.
		BigDecimal adjustedDiscountWithoutModifiers = NumberUtil.convertToBigDecimal(ticketItem.getSubtotalAmountWithoutModifiers().doubleValue())
			.subtract(adjustedSubtotalWithoutModifiers);
		BigDecimal adjustedDiscount = adjustedDiscountWithoutModifiers.add(modifierAdjustedDiscount);
		BigDecimal adjustedTax = adjustedTaxWithoutModifiers.add(modifierAdjustedTax);

		BigDecimal adjustedTotal = NumberUtil.convertToBigDecimal(0.0);
		BigDecimal adjustedTotalWithoutModifiers = NumberUtil.convertToBigDecimal(0.0);

		// As in calculatePrice, included tax is left out of the total.
		if (ticketItem.isTaxIncluded()) {
			adjustedTotal = adjustedSubtotal.add(serviceCharge);
			adjustedTotalWithoutModifiers = adjustedSubtotalWithoutModifiers.add(serviceCharge);
		}
		else {
			adjustedTotal = adjustedSubtotal.add(adjustedTax).add(serviceCharge);
			adjustedTotalWithoutModifiers = adjustedSubtotalWithoutModifiers.add(adjustedTaxWithoutModifiers).add(serviceCharge);
		}

		ticketItem.setAdjustedUnitPrice(NumberUtil.round(adjustedUnitPrice.doubleValue()));
		ticketItem.setAdjustedDiscount(NumberUtil.round(adjustedDiscount.doubleValue()));
		ticketItem.setAdjustedDiscountWithoutModifiers(NumberUtil.round(adjustedDiscountWithoutModifiers.doubleValue()));
		// This value is stored without NumberUtil.round, unlike the fields around it.
		ticketItem.setAdjustedSubtotal(adjustedSubtotal.doubleValue());
		ticketItem.setAdjustedSubtotalWithoutModifiers(NumberUtil.round(adjustedSubtotalWithoutModifiers.doubleValue()));
		// Replaces the service charge written by calculatePrice with one taken only from the
		// item's adjusted base; modifier service charges are not added to it.
		ticketItem.setServiceCharge(NumberUtil.round(serviceCharge.doubleValue()));
		ticketItem.setAdjustedTax(NumberUtil.round(adjustedTax.doubleValue()));
		ticketItem.setAdjustedTaxWithoutModifiers(NumberUtil.round(adjustedTaxWithoutModifiers.doubleValue()));

		ticketItem.setAdjustedTotal(NumberUtil.round(adjustedTotal.doubleValue()));
		ticketItem.setAdjustedTotalWithoutModifiers(NumberUtil.round(adjustedTotalWithoutModifiers.doubleValue()));
	}

	/**
	 * Returns the item's tax on the given base and also stores each tax's amount on its
	 * TicketItemTax. Included taxes are backed out of the base; excluded ones are added on top.
	 */
	private BigDecimal calculateTax(TicketItem ticketItem, BigDecimal subtotal) {
		Ticket ticket = ticketItem.getTicket();

		BigDecimal totalTaxAmount = NumberUtil.convertToBigDecimal("0");

		List<TicketItemTax> taxList = ticketItem.getTaxes();
		if (taxList != null) {
			if (ticketItem.isTaxIncluded()) {

				BigDecimal taxRatePercentage = NumberUtil.convertToBigDecimal(0.0);

				for (TicketItemTax ticketItemTax : taxList) {
					// Rates are summed as fractions, each divided by 100 and rounded to four
					// decimals with HALF_EVEN, e.g. 10 becomes 0.1000.
					taxRatePercentage = taxRatePercentage.add(NumberUtil.convertToBigDecimal(ticketItemTax.getRate().doubleValue()).divide(
						NumberUtil.convertToBigDecimal("100"), 4, RoundingMode.HALF_EVEN));
				}

				// A zero total rate returns at once, skipping buildTaxes and the exemption
				// handling below.
				if (taxRatePercentage.compareTo(NumberUtil.convertToBigDecimal("0")) == 0) {
					return totalTaxAmount;
				}

				BigDecimal totalTaxRatePercentage = taxRatePercentage.add(NumberUtil.convertToBigDecimal(1.0));

				// Removes the included tax from the price: base 110 over 1.1000 gives 100.0000,
				// and a 10 percent tax is then 100.0000 × 0.1000 = 10.
				BigDecimal actualPrice = subtotal.divide(totalTaxRatePercentage, 4, RoundingMode.HALF_EVEN);

				for (TicketItemTax ticketItemTax : taxList) {

					taxRatePercentage = NumberUtil.convertToBigDecimal(ticketItemTax.getRate().doubleValue()).divide(NumberUtil.convertToBigDecimal("100"), 4,
						RoundingMode.HALF_EVEN);

					BigDecimal tax = actualPrice.multiply(taxRatePercentage);

					ticketItemTax.setTaxAmount(tax.doubleValue());

					totalTaxAmount = totalTaxAmount.add(tax);
				}
			}
			else {
				for (TicketItemTax ticketItemTax : taxList) {
					BigDecimal taxRatePercentage = NumberUtil.convertToBigDecimal(ticketItemTax.getRate().doubleValue()).divide(
						NumberUtil.convertToBigDecimal("100"), 4, RoundingMode.HALF_EVEN);

					// Zero-rate taxes are skipped, leaving their stored amount untouched.
					if (taxRatePercentage.compareTo(NumberUtil.convertToBigDecimal("0")) == 0) {
						continue;
					}

					// Example: base 9.9 at 8 percent gives 9.9 × 0.0800 = 0.792, left unrounded
					// here.
					BigDecimal tax = subtotal.multiply(taxRatePercentage);
					ticketItemTax.setTaxAmount(tax.doubleValue());

					totalTaxAmount = totalTaxAmount.add(tax);

				}
			}
		}

		// A negative tax, e.g. from a negative base, is reported as zero.
		if (totalTaxAmount.doubleValue() < 0) {
			totalTaxAmount = BigDecimal.ZERO;
		}

		ticketItem.buildTaxes();

		// On an exempt ticket the computed tax is kept as the exempt amount and zero is charged;
		// the same holds when the ticket property customer.taxExempt reads true.
		if (ticket != null && ticket.isTaxExempt()) {
			ticketItem.setTaxExemptAmount(totalTaxAmount.doubleValue());
			return BigDecimal.ZERO;
		}

		if (ticket != null && Boolean.valueOf(ticket.getProperty("customer.taxExempt"))) {
			ticketItem.setTaxExemptAmount(totalTaxAmount.doubleValue());
			return BigDecimal.ZERO;
		}

		// The final amount is whatever TicketPriceCalcV1 returns for this ticket, base and tax;
		// the ticket may be null here.
		return TicketPriceCalcV1.getInstance().applyFloridaTaxRule(ticket, subtotal, totalTaxAmount);
	}

	/**
	 * Returns zero unless the item and ticket both allow a service charge and a nonzero rate is
	 * found.
	 */
	BigDecimal calculateServiceCharge(TicketItem ticketItem, BigDecimal subtotalAmount) {
		if (!ticketItem.isServiceChargeApplicable()) {
			return BigDecimal.ZERO;
		}

		Ticket ticket = ticketItem.getTicket();
		if (ticket == null || ticket.getOrderType() == null) {
			return new BigDecimal("0");
		}

		Double serviceChargeRate = ticketItem.getServiceChargeRate();
		// An item rate of zero falls back to the outlet rate on the ticket.
		if (serviceChargeRate == 0)
			serviceChargeRate = ticket.getOutletServiceChargeRate();
		if (serviceChargeRate == 0 || !ticket.isServiceChargeApplicable()) {
			return new BigDecimal("0");
		}

		// The percentage is divided in double before conversion; rate 10 on base 9 gives 0.1 and a
		// charge of 0.9 after NumberUtil.round.
		BigDecimal bdChargeRate = NumberUtil.convertToBigDecimal(serviceChargeRate / 100); // convert percentage to value

		return NumberUtil.round(subtotalAmount.multiply(bdChargeRate));
	}

	/**
	 * Sums the item's discounts against the given subtotal and caps the sum at that subtotal; it
	 * also stores the amount of each fixed discount on it.
	 */
	private BigDecimal calculateDiscount(TicketItem ticketItem, BigDecimal subtotalAmount) {
		BigDecimal discount = NumberUtil.convertToBigDecimal(0.0);

		List<TicketItemDiscount> discounts = ticketItem.getDiscounts();
		if (discounts != null) {
			for (TicketItemDiscount ticketItemDiscount : discounts) {

				// Discounts of type 2 are left out of this sum.
				if (ticketItemDiscount.getType() == 2) {
					continue;
				}

				// Type 1 discounts stack: each is computed on what earlier discounts left, e.g. 10
				// percent then 10 percent on 100 gives 10 and 9.
				if (ticketItemDiscount.getType() == 1) {
					double remainingSubtotal = subtotalAmount.doubleValue() - discount.doubleValue();
					double discountAmount = ticketItemDiscount.calculateDiscount(remainingSubtotal);
					discount = discount.add(NumberUtil.convertToBigDecimal(discountAmount));

				}
				else if (ticketItemDiscount.getType() == 0) {
					// convert the fixed amount into an equivalent percentage of the subtotal
					double discountPercentage = subtotalAmount.doubleValue() == 0 ? 0 : Math.abs((ticketItemDiscount.getValue() * 100) / subtotalAmount.doubleValue());
					// A fixed value becomes a type 1 copy whose value is that amount as a
					// percentage of the full subtotal, e.g. 2 on 10 becomes 20; the copy is not
					// added to the item's list and carries the original's minimum amount and
					// coupon quantity.
					TicketItemDiscount percentDiscount = new TicketItemDiscount();
					percentDiscount.setType(1);
					percentDiscount.setMinimumAmount(ticketItemDiscount.getMinimumAmount());
					percentDiscount.setValue(discountPercentage);
					percentDiscount.setTicketItem(ticketItem);
					percentDiscount.setCouponQuantity(ticketItemDiscount.getCouponQuantity());
					percentDiscount.setApplyIfDivisible(Boolean.FALSE);

					BigDecimal percentDiscountAmount = NumberUtil.convertToBigDecimal(percentDiscount.calculateDiscount(subtotalAmount.doubleValue()));
					discount = discount.add(percentDiscountAmount);

					ticketItemDiscount.setAmount(percentDiscountAmount.doubleValue());

				}

			}
		}

		ticketItem.buildDiscounts();

		// A sum above the subtotal's magnitude returns the subtotal itself, unrounded, e.g. 12 off
		// a subtotal of 10 yields 10.
		if (discount.compareTo(subtotalAmount.abs()) > 0) {
			return subtotalAmount;
		}

		return NumberUtil.round(discount);
	}

	public static TicketItemPriceCalcV1 getInstance() {
		return instance;
	}

	@Override
	public void updateModifiersUnitPriceByGroup(TicketItem ticketItem, MenuItemModifierSpec group) {
		//do nothing
	}

	/**
	 * This public overload always returns 0; the discount used in the calculations comes from the
	 * private overload above.
	 */
	@Override
	public double calculateDiscount(TicketItem ticketItem, double subtotalAmount) {
		return 0;
	}

	/**
	 * Without an online-price flag the combo price uses false.
	 */
	@Override
	public void doCalculateComboItemPrice(TicketItem ticketItem, boolean editMode) {
		doCalculateComboItemPrice(ticketItem, editMode, false);
	}

	@Override
	public void doCalculateComboItemPrice(TicketItem ticketItem, boolean editMode, boolean useOnlinePrice) {
		TicketItemPriceCalcV2.getInstance().doCalculateComboItemPrice(ticketItem, editMode, useOnlinePrice);
	}

	/**
	 * This and every method below it hand their arguments unchanged to TicketItemPriceCalcV2 and
	 * return its result.
	 */
	@Override
	public TicketItemModifier addTicketItemModifier(TicketItem ticketItem, MenuModifier menuModifier, int modifierType, OrderType type, Multiplier multiplier,
		double quantity) {
		return TicketItemPriceCalcV2.getInstance().addTicketItemModifier(ticketItem, menuModifier, modifierType, type, multiplier, quantity);
	}

	@Override
	public VoidItem createVoidItem(TicketItem ticketItem, String voidReason, boolean wasted, double quantity, User currentUser, CashDrawer cashdrawer) {
		return TicketItemPriceCalcV2.getInstance().createVoidItem(ticketItem, voidReason, wasted, quantity, currentUser, cashdrawer);
	}

	@Override
	public int countModifierFromGroup(TicketItem ticketItem, MenuItemModifierSpec menuItemModifierGroup) {
		return TicketItemPriceCalcV2.getInstance().countModifierFromGroup(ticketItem, menuItemModifierGroup);
	}

	@Override
	public boolean requiredModifiersAdded(TicketItem ticketItem, MenuItemModifierSpec menuItemModifierSpec) {
		return TicketItemPriceCalcV2.getInstance().requiredModifiersAdded(ticketItem, menuItemModifierSpec);
	}

	@Override
	public boolean deleteTicketItemModifier(TicketItem ticketItem, TicketItemModifier ticketItemModifierToRemove) {
		return TicketItemPriceCalcV2.getInstance().deleteTicketItemModifier(ticketItem, ticketItemModifierToRemove);
	}

	@Override
	public boolean deleteTicketItemModifierByName(TicketItem ticketItem, TicketItemModifier ticketItemModifierToRemove) {
		return TicketItemPriceCalcV2.getInstance().deleteTicketItemModifierByName(ticketItem, ticketItemModifierToRemove);
	}

	@Override
	public void markVoided(TicketItem ticketItem, String voidReason, boolean itemWasted, double quantity, boolean returned) {
		TicketItemPriceCalcV2.getInstance().markVoided(ticketItem, voidReason, itemWasted, quantity, returned);
	}

	@Override
	public void setVoidProperties(TicketItem ticketItem, String voidReason, boolean wasted, double quantity, boolean printedToKitchen, User user) {
		TicketItemPriceCalcV2.getInstance().setVoidProperties(ticketItem, voidReason, wasted, quantity, printedToKitchen, user);
	}

}
