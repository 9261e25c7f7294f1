/*
 * Computes the money figures of a ticket item modifier: subtotal, discount, tax, service charge,
 * total and cost, plus "adjusted" values once ticket-level discounts are spread onto it.
 * calculatePrice fills the plain fields and copies them into the adjusted ones.
 * calculateAdjustedPrice reads the subtotal, discount and service charge that calculatePrice
 * stored, so it depends on calculatePrice having run first. calculateDoctorFeePayableAmount reads
 * the parent item's adjusted discount. Service charge comes from TicketItemPriceCalcV2, and ticket
 * discount rates and a tax rule come from TicketPriceCalcV2. Results go onto the modifier and, for
 * discounts and doctor fees, back onto the parent ticket item and its discount objects.
 */
package com.pelbeno.pos.pricecalc;

import com.floreantpos.PosLog;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketDiscount;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.TicketItemModifier;
import com.floreantpos.model.TicketItemTax;
import com.floreantpos.model.TicketType;
import com.floreantpos.model.util.pricecalc.TicketItemModifierCalc;
import com.floreantpos.util.NumberUtil;

import java.util.List;

import org.apache.commons.lang.SerializationUtils;
import org.json.JSONArray;

public class TicketItemModifierPriceCalcV2 implements TicketItemModifierCalc {
	/**
	 * The class has no other fields, so every caller works through this one instance returned by
	 * getInstance.
	 */
	private static TicketItemModifierPriceCalcV2 instance = new TicketItemModifierPriceCalcV2();

	@Override
	public void calculatePrice(TicketItemModifier modifier) {
		// Info-only modifiers keep whatever amounts they already carry; nothing is recomputed or
		// reset.
		if (modifier.isInfoOnly())
			return;
			
		double unitPrice = modifier.getUnitPrice();
		
		// The quantity is the modifier quantity times the absolute parent quantity; 2 per item on
		// an item of quantity -3 gives 6.
		Double itemQuantity = calculateModifierQty(modifier);
		double subTotalAmount = NumberUtil.round(calculateSubTotal(modifier, unitPrice));
		double totalDiscountAmount = NumberUtil.round(calculateDiscount(modifier, subTotalAmount));
		// The discount is spread per unit and multiplied back below, so rounding can shift it:
		// 1.00 over 3 units gives 0.33 per unit and a 0.99 discount.
		double unitDiscountAmount = NumberUtil.round(totalDiscountAmount / itemQuantity);
		double totalCost = NumberUtil.round(calculateTotalCost(modifier, modifier.getUnitCost()));

		double taxAmount = 0.0;
		double unitServiceCharge = 0.0;
		double totalAmount = 0.0;
		
		TicketItem ticketItem = modifier.getTicketItem();
		Ticket ticket = (ticketItem == null) ? null : ticketItem.getTicket();

		if (ticketItem != null && ticket != null) {
			// When ticket discounts also reduce the service charge, or a reprice discount exists,
			// the charge is figured on the discounted unit price; otherwise it is figured on the
			// full unit price.
			if (ticket.isDiscountOnSerivceCharge() || ticket.hasRepriceDiscount()) {
				unitServiceCharge = TicketItemPriceCalcV2.getInstance().calculateUnitServiceCharge(ticketItem, (unitPrice - unitDiscountAmount));
			}
			else {
				unitServiceCharge = TicketItemPriceCalcV2.getInstance().calculateUnitServiceCharge(ticketItem, unitPrice);
			}			
		}

		// With tax on service charge, the per-unit charge joins the taxable base before the unit
		// discount is taken off.
		if (ticketItem != null && ticketItem.isTaxOnServiceCharge()) {
			taxAmount = NumberUtil.round(calculateTax(modifier, itemQuantity, unitPrice + unitServiceCharge, unitDiscountAmount));
		}
		else {
			taxAmount = NumberUtil.round(calculateTax(modifier, itemQuantity, unitPrice, unitDiscountAmount));
		}
		double discountAmount = NumberUtil.round(unitDiscountAmount * itemQuantity);
		double serviceCharge = NumberUtil.round(unitServiceCharge * itemQuantity);

		// Tax-included prices already hold the tax, so it is not added again: subtotal 10,
		// discount 1, charge 0.50 and tax 0.76 give 9.50 included but 10.26 excluded.
		if (modifier.isTaxIncluded()) {
			totalAmount = NumberUtil.round(subTotalAmount - discountAmount + serviceCharge);
		}
		else {
			totalAmount = NumberUtil.round(subTotalAmount - discountAmount + taxAmount + serviceCharge);
		}
		
		modifier.setTotalCost(totalCost);
		modifier.setSubTotalAmount(subTotalAmount);
		modifier.setDiscountAmount(discountAmount);
		modifier.setTaxAmount(taxAmount);
		modifier.setServiceCharge(serviceCharge);
		modifier.setTotalAmount(totalAmount);

		// The adjusted fields start equal to the plain ones; calculateAdjustedPrice overwrites
		// them when the item belongs to a ticket.
		modifier.setAdjustedUnitPrice(modifier.getUnitPrice());
		modifier.setAdjustedDiscount(discountAmount);
		modifier.setAdjustedSubtotal(subTotalAmount);
		modifier.setAdjustedTax(taxAmount);
		modifier.setAdjustedTotal(totalAmount);
		
		// For a lab doctor fee, the parent item records the fee net of this modifier's discount.
		if (modifier.isLabDoctorFee()) {
			modifier.getTicketItem().setLabDoctorFee(modifier.getUnitPrice() - discountAmount);
		}
	
		PosLog.debug(getClass(),
				String.format("%s, subtotal: %s, discount: %s, sc: %s, tax: %s", modifier.getName(), modifier.getSubtotalAmount(), modifier.getDiscountAmount(), modifier.getServiceCharge(), modifier.getTaxAmount()));
	}


	/**
	 * Spreads ticket-level discounts onto the modifier, working from the subtotal, discount and
	 * service charge stored by calculatePrice.
	 */
	public void calculateAdjustedPrice(TicketItemModifier modifier) {
		if (modifier.isLabDoctorFee() && !modifier.isApplyDiscountOnDoctorFee()) {
			return;
		}
		
		TicketItem ticketItem = modifier.getTicketItem();
		Ticket ticket = null;
		if (ticketItem != null) {
			ticket = modifier.getTicketItem().getTicket();
		}
		// Without a ticket there is no ticket discount to spread, so the plain figures stay.
		if (ticket == null) {
			return;
		}
		
		// This uses the modifier's own quantity, not the quantity multiplied by the parent
		// quantity as in calculatePrice.
		double itemQuantity = modifier.getItemQuantity();
		double adjustedUnitServiceCharge = modifier.getServiceCharge() / itemQuantity;
		double adjustedTax = 0.0;

		double adjustedUnitPrice = calculateAdjustedUnitPrice(modifier);

		// The service charge is recomputed on the adjusted price only under the same ticket flags;
		// otherwise the stored per-unit charge carries over.
		if (ticket != null && (ticket.isDiscountOnSerivceCharge() || ticket.hasRepriceDiscount())) {
			adjustedUnitServiceCharge = TicketItemPriceCalcV2.getInstance().calculateUnitServiceCharge(ticketItem, adjustedUnitPrice);
		}

		double adjustedSubtotal = NumberUtil.round(adjustedUnitPrice * itemQuantity);
		double adjustedServiceCharge = NumberUtil.round(adjustedUnitServiceCharge * itemQuantity);
		// The adjusted discount is the whole gap between the plain and adjusted subtotals, so it
		// covers both item and ticket discounts: 20.00 against 15.40 gives 4.60.
		double adjustedDiscount = NumberUtil.round(modifier.getSubtotalAmount() - adjustedSubtotal);
		if (ticketItem != null && ticketItem.isTaxOnServiceCharge()) {
			// A zero unit discount is passed because the adjusted price already has every discount
			// taken off.
			adjustedTax = NumberUtil.round(calculateTax(modifier, itemQuantity, adjustedUnitPrice + adjustedUnitServiceCharge, 0.0));
		}
		else {
			adjustedTax = NumberUtil.round(calculateTax(modifier, itemQuantity, adjustedUnitPrice, 0.0));
		}

		double adjustedTotal = 0.0;
		if (modifier.isTaxIncluded()) {
			adjustedTotal = NumberUtil.round(adjustedSubtotal + adjustedServiceCharge);
		}
		else {
			adjustedTotal = NumberUtil.round(adjustedSubtotal + adjustedTax + adjustedServiceCharge);
		}

		modifier.setAdjustedUnitPrice(adjustedUnitPrice);
		modifier.setAdjustedDiscount(adjustedDiscount);
		modifier.setAdjustedSubtotal(adjustedSubtotal);
		modifier.setAdjustedTax(adjustedTax);
		// This writes the plain service charge field, replacing the value calculatePrice stored.
		modifier.setServiceCharge(adjustedServiceCharge);
		modifier.setAdjustedTotal(adjustedTotal);
		
		if (modifier.isLabDoctorFee()) {
			// The doctor fee becomes the adjusted unit price, replacing the figure set in
			// calculatePrice.
			modifier.getTicketItem().setLabDoctorFee(adjustedUnitPrice);
		}
	}

	/**
	 * Only for OUTDOOR tickets with discount applied to the doctor fee. Unit price 500 with item
	 * discount 120 gives payable 380 and discount 120; payable never goes below zero, nor the
	 * discount above the fee.
	 */
	public void calculateDoctorFeePayableAmount(TicketItemModifier modifier) {
		TicketItem ticketItem = modifier.getTicketItem();
		Ticket ticket = ticketItem.getTicket();
		
		if(ticket == null) {
			return;
		}
		
		if (TicketType.OUTDOOR != ticket.getTicketType()) {
			return;
		}
		
		if (!modifier.isApplyDiscountOnDoctorFee()) {
			return;
		}
		
		double unitPrice = modifier.getUnitPrice();
		// The discount is the parent item's adjusted discount, so the item's whole discount is set
		// against this fee.
		double adjustedDiscount = ticketItem.getAdjustedDiscount();
		double doctorFeePayableAmount = NumberUtil.round(unitPrice - adjustedDiscount);
		if (doctorFeePayableAmount < 0.0) {
			doctorFeePayableAmount = 0.0;
		}
		
		double modifierDiscount = 0.0;
		// For example, price 500 with discount 650 records a 500 discount and a payable of 0.
		if (unitPrice >= adjustedDiscount) {
			modifierDiscount = adjustedDiscount;
		}
		else {
			modifierDiscount = unitPrice;
		}
		modifier.setDiscountAmount(modifierDiscount);
		
		// The payable amount and the fee discount are also written onto the parent item, so the
		// item and the modifier carry the same figures.
		modifier.putDoctorFeePayableAmount(doctorFeePayableAmount);
		ticketItem.setLabDoctorFee(doctorFeePayableAmount);
		ticketItem.putDoctorFeeDiscountAmount(modifierDiscount);
	}
	
	
	/**
	 * The unit tax is rounded before it is multiplied by the quantity, and the product is rounded
	 * again.
	 */
	private double calculateTax(TicketItemModifier modifier, Double itemQuantity, double unitPrice, double unitDiscountAmount) {
		return NumberUtil.round(itemQuantity * NumberUtil.round(calculateUnitTax(modifier, unitPrice - unitDiscountAmount, itemQuantity)));
	}

	/**
	 * Returns the tax for one unit on the given net price, and sets each tax line's amount to that
	 * line's unit tax times the parent item quantity.
	 */
	private double calculateUnitTax(TicketItemModifier modifier, double unitPriceWithoutDiscount, double itemQuantity) {
		TicketItem ticketItem = modifier.getTicketItem();
		Ticket ticket = (ticketItem == null) ? null : ticketItem.getTicket();
		double totalUnitTaxAmount = 0;

		List<TicketItemTax> modifierTaxList = modifier.getTaxes();
		if (modifierTaxList != null) {
			// For tax-included prices the rates are summed and the net price is backed out: 11.00
			// with one 10% tax gives a net of 10.00 and a tax of 1.00.
			if (modifier.isTaxIncluded()) {
				double taxRatePercentage = 0.0;
				for (TicketItemTax ticketItemModifierTax : modifierTaxList) {
					taxRatePercentage += (ticketItemModifierTax.getRate() / 100.0);
				}

				// A zero total rate returns 0 at once, skipping the ticket rule, buildTaxes and
				// the exempt reset below.
				if (taxRatePercentage == 0.0) {
					return totalUnitTaxAmount;
				}

				double totalTaxRatePercentage = 1.0 + taxRatePercentage;
				double actualPrice = unitPriceWithoutDiscount / totalTaxRatePercentage;

				for (TicketItemTax ticketItemModifierTax : modifierTaxList) {
					taxRatePercentage = ticketItemModifierTax.getRate() / 100.0;
					double tax = NumberUtil.round((actualPrice * taxRatePercentage));
					ticketItemModifierTax.setTaxAmount(tax * (ticketItem == null ? 1 : ticketItem.getQuantity()));
					totalUnitTaxAmount += tax;
				}
			}
			else {
				// Exclusive taxes each apply to the same price and do not compound: 10.00 with 8%
				// and 2% gives 0.80 plus 0.20.
				for (TicketItemTax ticketItemModifierTax : modifierTaxList) {
					double taxRatePercentage = ticketItemModifierTax.getRate() / 100.0;
					// A zero rate adds no tax; later taxes still count.
					if (taxRatePercentage == 0.0) {
						continue;
					}
					double tax = NumberUtil.round((unitPriceWithoutDiscount * taxRatePercentage));
					ticketItemModifierTax.setTaxAmount(tax * (ticketItem == null ? 1 : ticketItem.getQuantity()));
					totalUnitTaxAmount += tax;
				}
			}
		}

		// The summed unit tax goes to TicketPriceCalcV2 with the ticket and the price, and its
		// result replaces the sum; the ticket may be null here.
		totalUnitTaxAmount = TicketPriceCalcV2.getInstance().applyFloridaTaxRuleV2(ticket, unitPriceWithoutDiscount, totalUnitTaxAmount);

		// This runs only after every tax line has its amount set.
		modifier.buildTaxes();
		
		// The reset comes first so that an exempt amount from an earlier run does not linger once
		// the ticket stops being exempt.
		modifier.setTaxExemptAmount(0.0);
		if (ticket != null && ticket.isTaxExempt()) {
			// Exempt tickets charge no tax but record what would have been due over the whole
			// quantity.
			modifier.setTaxExemptAmount(NumberUtil.round(totalUnitTaxAmount * itemQuantity));
			return 0.0;
		}

		return totalUnitTaxAmount;
	}

	
	/**
	 * Compounds each ticket discount's rate onto the per-unit price left after item discounts:
	 * 9.00 with 10% then 5% gives 8.10, then 7.695, rounded to 7.70.
	 */
	private double calculateAdjustedUnitPrice(TicketItemModifier modifier) {
		Ticket ticket = modifier.getTicketItem().getTicket();
		double itemQuantity = modifier.getItemQuantity();
		
		double unitPriceAfterDiscount = ((modifier.getSubtotalAmount() - modifier.getDiscountAmount()) / itemQuantity);
		double adjustedUnitPrice = 0.0;

		for (TicketDiscount discount : ticket.getDiscounts()) {
			// The rate is used as a fraction of the price, applied to what earlier ticket
			// discounts left.
			double discountPercentageRate = TicketPriceCalcV2.getInstance().getDiscountPercentageRate(ticket, discount);

			adjustedUnitPrice = unitPriceAfterDiscount - (unitPriceAfterDiscount * discountPercentageRate);
			unitPriceAfterDiscount = adjustedUnitPrice;
		}
		
		// A zero-priced modifier gets no adjusted price, whatever the discounts give.
		if (modifier.getUnitPrice() == 0) {
			adjustedUnitPrice = 0;
		}
		
		return NumberUtil.round(adjustedUnitPrice, 2);
	}

	
	/**
	 * Cost follows the same quantity rule as calculateModifierQty, so a negative parent quantity
	 * does not flip its sign.
	 */
	private double calculateTotalCost(TicketItemModifier modifier, double unitCost) {
		Double modifierQty = modifier.getItemQuantity();

		TicketItem ticketItem = modifier.getTicketItem();
		if (ticketItem != null) {
			modifierQty = modifierQty * Math.abs(ticketItem.getQuantity());
		}

		return unitCost * modifierQty;
	}

	/**
	 * Applies the parent item's discounts to this modifier's subtotal, adds each share to that
	 * discount's running amount, and stores the per-modifier pieces as JSON under
	 * "discountDetail".
	 */
	public double calculateDiscount(TicketItemModifier modifier, double subtotalAmount) {
		double discount = 0;

		if (modifier.isLabDoctorFee() && !modifier.isApplyDiscountOnDoctorFee()) {
			return discount;
		}

		JSONArray jsonArray = new JSONArray();

		TicketItem ticketItem = modifier.getTicketItem();
		if (ticketItem == null) {
			return 0.0;
		}

		List<TicketItemDiscount> discounts = ticketItem.getDiscounts();
		if (discounts != null) {
			for (TicketItemDiscount ticketItemDiscount : discounts) {
				if (ticketItemDiscount.getType() == 2) {
					//automatic discounts are skipped here.
					continue;
				}

				if (ticketItemDiscount.getType() == 1) {
					// The deep copy keeps the item's own discount untouched; each stacked discount
					// works on what earlier ones left of the subtotal.
					TicketItemDiscount modifierDiscount = (TicketItemDiscount) SerializationUtils.clone(ticketItemDiscount);
					double newModifierDiscount = modifierDiscount.calculateDiscount(subtotalAmount - discount);

					jsonArray.put(modifierDiscount.toJson());

					// The item's running amount grows by the absolute share, whatever its sign.
					ticketItemDiscount.setAmount(ticketItemDiscount.getAmount() + Math.abs(newModifierDiscount));
					discount += newModifierDiscount;
				}
				else if (ticketItemDiscount.getType() == 0) {
					Integer dataVersion = ticketItemDiscount.getDataVersion();
					// Fixed-amount discounts take part only from data version 2 on; older or null
					// versions add nothing here.
					if (dataVersion != null && dataVersion > 1) {
						// The fixed value becomes a percent of this subtotal: a value of 2 on a
						// subtotal of 8 gives 25.
						double discountPercentage = (subtotalAmount == 0.0) ? 0.0 : Math.abs((ticketItemDiscount.getValue() * 100) / subtotalAmount);
						
						TicketItemDiscount percentDiscount = new TicketItemDiscount();
						percentDiscount.setType(1);
						percentDiscount.setOriginalType(0);
						percentDiscount.setMinimumAmount(ticketItemDiscount.getMinimumAmount());
						percentDiscount.setCouponQuantity(ticketItemDiscount.getCouponQuantity());
						percentDiscount.setDiscountId(ticketItemDiscount.getDiscountId());
						percentDiscount.setApplyIfDivisible(Boolean.FALSE);
						percentDiscount.setTicketItem(ticketItem);
						percentDiscount.setOriginalValue(ticketItemDiscount.getValue());
						
						percentDiscount.setValue(NumberUtil.round(discountPercentage));

						double calculatedDiscount = percentDiscount.calculateDiscount(Math.abs(subtotalAmount - discount));
						
						// For a negative subtotal the share is capped by this modifier's existing
						// discount with the same id, floored at zero, then stored and counted as
						// negative.
						if (subtotalAmount < 0.0 ) {
							TicketItemDiscount itemModifierDiscount = null;
							double modifierDiscountAmount = 0.0;
							
							List<TicketItemDiscount> modifierDiscounts = modifier.getDiscounts();
							if (modifierDiscounts != null) {
								for (TicketItemDiscount existingDiscount : modifierDiscounts) {
									if (ticketItemDiscount.getDiscountId().equals(existingDiscount.getDiscountId())) {
										itemModifierDiscount = existingDiscount;
										break;
									}
								}
							}
							double maxDiscount = Math.abs((itemModifierDiscount == null ? 0.0 : itemModifierDiscount.getAmount()));
							modifierDiscountAmount = calculatedDiscount > maxDiscount ? maxDiscount : calculatedDiscount;
						if (modifierDiscountAmount < 0.0) {
							modifierDiscountAmount =0.0;
						}
							double amount = ticketItemDiscount.getAmount() + modifierDiscountAmount;
							ticketItemDiscount.setAmount(amount);

							modifierDiscountAmount = -1.0 * modifierDiscountAmount;
							percentDiscount.setAmount(modifierDiscountAmount);
							discount += modifierDiscountAmount;
						}
						else {
							//check if item total discount is reach the coupon quantity
							double remainingDiscount = (ticketItemDiscount.getValue() * ticketItemDiscount.getCouponQuantity()) - Math.abs(ticketItemDiscount.getAmount() + discount);
							if (remainingDiscount < 0) {
									remainingDiscount = 0;
							}

							if (calculatedDiscount > remainingDiscount) {
								calculatedDiscount = remainingDiscount;
							}

							// Returned items store the amount as negative, while the running total
							// counts it as positive.
							percentDiscount.setAmount(ticketItem.isItemReturned() ? -1.0 * calculatedDiscount : calculatedDiscount);
							discount += calculatedDiscount;
							// Records the item's amount before this modifier's share is added.
							ticketItemDiscount.setAmountWithoutModifiers(ticketItemDiscount.getAmount());
							ticketItemDiscount.setAmount(ticketItemDiscount.getAmount() + calculatedDiscount);
						}

						jsonArray.put(percentDiscount.toJson());
					}
				}
			}
			// The property is written whenever the parent item has a discount list, even when no
			// piece was added.
			modifier.addProperty("discountDetail", jsonArray.toString());
		}

		// When the discount's size exceeds the subtotal's size, the signed subtotal is returned
		// instead.
		if (discount > Math.abs(subtotalAmount)) {
			return subtotalAmount;
		}
		else {
			return discount;
		}

	}

	private double calculateSubTotal(TicketItemModifier modifier, double unitPrice) {
		// The subtotal uses the same quantity as the rest of calculatePrice, so the per-unit
		// figures divide back evenly.
		return unitPrice * calculateModifierQty(modifier);
	}

	/**
	 * The parent quantity is taken as an absolute value; with no parent item only the modifier's
	 * own quantity counts.
	 */
	private Double calculateModifierQty(TicketItemModifier modifier) {
		Double modifierQty = modifier.getItemQuantity();
		if (modifier.getTicketItem() != null) {
			modifierQty = modifierQty * Math.abs(modifier.getTicketItem().getQuantity());
		}

		return modifierQty;
	}

	/**
	 * Returns the shared instance that calculatePrice and the other public methods are called on.
	 */
	public static TicketItemModifierPriceCalcV2 getInstance() {
		return instance;
	}
}
