/*
 * Computes the money figures of a ticket item and writes them back onto the item through its
 * setters: subtotal, discount, service charge, tax, total and cost, each both with and without
 * modifiers. calculatePrice must run first. calculateAdjustedPrice then reads the unadjusted
 * subtotal, discount and service charge it stored and applies the ticket-level discounts on top.
 * Both methods hand each non info-only modifier to TicketItemModifierPriceCalcV2, add up its
 * amounts, and finish with the referral commission and the lab doctor fee. Other methods price
 * combo items and modifier groups, build void records, mark items voided or returned, and edit an
 * item's modifier list, all through one shared instance that keeps no state between calls.
 */
package com.pelbeno.pos.pricecalc;

import com.floreantpos.PosException;
import com.floreantpos.PosLog;
import com.floreantpos.model.Agent;
import com.floreantpos.model.CashDrawer;
import com.floreantpos.model.ComboGroup;
import com.floreantpos.model.ComboTicketItem;
import com.floreantpos.model.Doctor;
import com.floreantpos.model.MenuCategory;
import com.floreantpos.model.MenuGroup;
import com.floreantpos.model.MenuItem;
import com.floreantpos.model.MenuItemModifierSpec;
import com.floreantpos.model.MenuModifier;
import com.floreantpos.model.Multiplier;
import com.floreantpos.model.OrderType;
import com.floreantpos.model.ProductType;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketDiscount;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.TicketItemModifier;
import com.floreantpos.model.TicketItemTax;
import com.floreantpos.model.TicketType;
import com.floreantpos.model.User;
import com.floreantpos.model.VoidItem;
import com.floreantpos.model.dao.MenuCategoryDAO;
import com.floreantpos.model.dao.MenuGroupDAO;
import com.floreantpos.model.dao.MenuModifierDAO;
import com.floreantpos.model.dao.StoreDAO;
import com.floreantpos.model.util.DataProvider;
import com.floreantpos.model.util.ReferralCommissionType;
import com.floreantpos.model.util.ServiceChargeType;
import com.floreantpos.model.util.ServiceType;
import com.floreantpos.model.util.pricecalc.TicketItemCalc;
import com.floreantpos.util.NumberUtil;
import com.floreantpos.util.POSUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Price, discount, tax, service charge and fee calculation for ticket items.
 */
public class TicketItemPriceCalcV2 implements TicketItemCalc{

    /**
     * Created once when the class loads and handed out by getInstance; this is the class's only
     * field, so calls share no mutable state.
     */
    private static TicketItemPriceCalcV2 instance = new TicketItemPriceCalcV2();

    /**
     * Works in a fixed order: the line subtotal and item discount come first because the service
     * charge and tax bases depend on them, then modifiers are priced and added, then totals are
     * formed and copied into the adjusted fields. Example with unit price 10, quantity 3, item
     * discount 6, a 10% service charge with discount-on-service-charge, and 5% exclusive tax:
     * subtotal 30, unit discount 2, unit charge 0.8, charge 2.4, tax 3 × 0.4 = 1.2, total 30 − 6 +
     * 1.2 + 2.4 = 27.6.
     */
    @Override
    public void calculatePrice(TicketItem item) {
        Ticket ticket = item.getTicket();

        double itemQuantity = item.getQuantity();
        double unitPrice = item.getUnitPrice();
        // Line subtotal of the item alone, rounded; modifier subtotals are added separately
        // further down.
        double subtotalWithoutModifiers = NumberUtil.round(unitPrice * itemQuantity);

        // calculateDiscount also writes each amount-based discount's computed amount back onto the
        // discount object, so this call mutates the item's discount list.
        double totalCalculatedDiscount = NumberUtil.round(calculateDiscount(item, subtotalWithoutModifiers));
        // The per-unit share of the item discount, rounded, is what the service charge and tax
        // bases are reduced by; a non-zero quantity is assumed here.
        double unitDiscountWithoutModifiers = NumberUtil.round(totalCalculatedDiscount / itemQuantity);

        double unitServiceChargeWithoutModifiers = 0.0;
        double modifierSubtotal = 0.0;
        double modifierDiscount = 0.0;
        double modifierTax = 0.0;
        double modifierServiceCharge = 0.0;
        double taxWithoutModifiers = 0.0;
        double modifierCost = 0.0;
        // Raw unit cost times quantity; it is stored unrounded as the cost without modifiers and
        // rounded only once it is combined with modifier cost.
        double cost = item.getUnitCost() * itemQuantity;

        // When the ticket applies discounts before service charge, or carries a reprice discount,
        // the charge is taken on the discounted unit price (10 − 2 = 8 gives 0.8 at 10%);
        // otherwise it is taken on the full unit price (10 gives 1.0).
        if (ticket != null && (ticket.isDiscountOnSerivceCharge() || ticket.hasRepriceDiscount())) {
            unitServiceChargeWithoutModifiers = calculateUnitServiceCharge(item, unitPrice - unitDiscountWithoutModifiers);
        }
        else {
            unitServiceChargeWithoutModifiers = calculateUnitServiceCharge(item, unitPrice);
        }

        // Tax is figured on the per-unit price after the item discount, with the unit service
        // charge added to that base when the item is taxed on service charge; calculateTax
        // multiplies the per-unit tax by quantity.
        if (item.isTaxOnServiceCharge()) {
            taxWithoutModifiers = NumberUtil.round(calculateTax(item, unitPrice - unitDiscountWithoutModifiers + unitServiceChargeWithoutModifiers));
        }
        else {
            taxWithoutModifiers = NumberUtil.round(calculateTax(item, unitPrice - unitDiscountWithoutModifiers));
        }

        List<TicketItemModifier> ticketItemModifiers = item.getTicketItemModifiers();
        if (ticketItemModifiers != null) {
            for (Iterator<TicketItemModifier> modifierIterator = ticketItemModifiers.iterator(); modifierIterator.hasNext();) {
                TicketItemModifier modifier = modifierIterator.next();
                // The back-reference is set on every modifier, including info-only ones, before
                // the skip check so the modifier calculation can reach its parent item.
                modifier.setTicketItem(item);
                // Info-only modifiers add nothing to any amount or to cost.
                if (modifier.isInfoOnly()) {
                    continue;
                }
                // The modifier computes and stores its own subtotal, discount, tax, service charge
                // and cost; the sums below read those stored values.
                TicketItemModifierPriceCalcV2.getInstance().calculatePrice(modifier);
                modifierSubtotal += modifier.getSubTotalAmount();
                modifierDiscount += modifier.getDiscountAmount();
                modifierTax += modifier.getTaxAmount();
                modifierServiceCharge += modifier.getServiceCharge();
                modifierCost += modifier.getTotalCost();
            }
        }

        // Already rounded by the call above, so it is used as is.
        double discountWithoutModifiers = totalCalculatedDiscount;
        // The service charge is kept per unit until here and multiplied by quantity only once,
        // e.g. 0.8 × 3 = 2.4, so rounding happens on the line amount and not on each unit.
        double serviceChargeWithoutModifiers = NumberUtil.round(unitServiceChargeWithoutModifiers * itemQuantity);

        double totalCost = NumberUtil.round(cost + modifierCost);
        double subtotal = NumberUtil.round(subtotalWithoutModifiers + modifierSubtotal);
        double discount = NumberUtil.round(discountWithoutModifiers + modifierDiscount);
        double tax = NumberUtil.round(taxWithoutModifiers + modifierTax);
        double serviceCharge = NumberUtil.round(serviceChargeWithoutModifiers + modifierServiceCharge);

        double total = 0.0;
        double totalWithoutModifiers = 0.0;
        // With tax-inclusive pricing the tax is already inside the subtotal, so it is left out of
        // the total but still stored as the tax amount; otherwise it is added.
        if (item.isTaxIncluded()) {
            total = NumberUtil.round(subtotal - discount + serviceCharge);
            totalWithoutModifiers = NumberUtil
                    .round(subtotalWithoutModifiers - discountWithoutModifiers + serviceChargeWithoutModifiers);
        }
        else {
            total = NumberUtil.round(subtotal - discount + tax + serviceCharge);
            totalWithoutModifiers = NumberUtil
                    .round(subtotalWithoutModifiers - discountWithoutModifiers + taxWithoutModifiers + serviceChargeWithoutModifiers);
        }

        item.setTotalCost(totalCost);
        item.setTotalCostWithoutModifiers(cost);

        item.setSubtotalAmount(subtotal);
        item.setSubtotalAmountWithoutModifiers(subtotalWithoutModifiers);

        item.setDiscountAmount(discount);
        item.setDiscountWithoutModifiers(discountWithoutModifiers);

        item.setTaxAmount(tax);
        item.setTaxAmountWithoutModifiers(taxWithoutModifiers);

        item.setServiceCharge(NumberUtil.round(serviceCharge));
        item.setServiceChargeWithoutModifiers(serviceChargeWithoutModifiers);

        item.setTotalAmount(total);
        item.setTotalAmountWithoutModifiers(totalWithoutModifiers);

        // The adjusted fields start out equal to the plain ones so an item with no ticket-level
        // discount still reports matching adjusted values; calculateAdjustedPrice overwrites them
        // when a ticket discount applies.
        item.setAdjustedUnitPrice(unitPrice);
        item.setAdjustedDiscount(NumberUtil.round(discount));
        item.setAdjustedDiscountWithoutModifiers(discountWithoutModifiers);
        item.setAdjustedSubtotal(subtotal);
        item.setAdjustedSubtotalWithoutModifiers(subtotalWithoutModifiers);
        item.setAdjustedTax(tax);
        item.setAdjustedTaxWithoutModifiers(taxWithoutModifiers);
        item.setAdjustedTotal(total);
        item.setAdjustedTotalWithoutModifiers(totalWithoutModifiers);

        // Runs only after the discount amounts above are stored on the item.
        item.buildDiscounts();
        
        // The referral commission reads the adjusted unit price and adjusted discount, so it must
        // come after they are set.
        if(item.isRFCalculationApplicable()) {
        	item.setReferrerFeeOnReport(calculateCommissionOnReport(item)); 
        }
        
        // Runs last because it reads the subtotal and adjusted discount stored above and may
        // reprice a combo surgery item.
        calculateDoctorFee(item);  

        // Debug trace of the stored results; the ticket id is logged as null for an item with no
        // ticket.
        PosLog.debug(getClass(), String.format("Ticket %s, Item %s, subtotal: %s, discount: %s, sc: %s, tax: %s, RF on report %s",
                ticket != null ? ticket.getId() : null, item.getName(), item.getSubtotalAmount(), item.getDiscountWithoutModifiers(), item.getServiceCharge(), item.getTaxAmountWithoutModifiers(), item.getReferrerFeeOnReport())); //$NON-NLS-1$
    }

	/**
	 * calculation for doctor fee type and calculate the amount for fixed and percentage.
	 */
	private void calculateDoctorFee(TicketItem item) {
		// Items that need no lab doctor keep whatever fee fields they already have; nothing is
		// recomputed for them.
		if(!item.isLabDoctorRequired())
			return;

		// Set only when a surgery-service combo item is found below; it later receives the
		// computed fee as its unit price.
		TicketItem surgeryTicketItem = null;

		//If surgery item and in OT ticket then fetch lab doctor OT charges and set doctor fees
        Ticket ticket = item.getTicket();
		// An OT product on an OT ticket whose OT price includes surgeon fees gets its fee derived
		// from its own price rather than from a preset rate.
		if(ProductType.match(item.getProductType(), ProductType.OT) 
				&& ticket != null 
				&& ticket.getTicketType() == TicketType.OT 
				&& ticket.isOTPriceIncludeSurgeonFees()) {
			String labDoctorId = item.getLabDoctorId();

			if (StringUtils.isNotBlank(labDoctorId)) {
				// The selected doctor is loaded by id through DataProvider, and its OT charge is
				// the starting fee.
				Doctor selectedSurgeon = (Doctor) DataProvider.get().getObjectOf(Doctor.class, labDoctorId);
				double surgeonsFee =  selectedSurgeon.getOtCharge();
				
				if(ticket.isOTPriceIncludeSurgeonFees()) {
					// The surgeon fee is what remains of the item subtotal after the other combo
					// items. Example: subtotal 1000, a non-returned anaesthesia combo item of 200
					// and a surgery combo item gives a fee of 800.
					surgeonsFee = item.getSubtotalAmount();

					//get modified surgery price from combo tickets
					List<TicketItem> comboItems = item.getComboItems();
					if(comboItems != null && comboItems.size() > 0) {
						for (TicketItem comboItem : comboItems) {
							// The surgery item itself is neither added nor subtracted, since its
							// price is set from the fee afterwards.
							if(ServiceType.match(comboItem.getServiceType(), ServiceType.SURGERY)) {
								surgeryTicketItem = comboItem;
								continue;
							}
							
							// Returned combo items have their subtotal added back, and all others
							// are subtracted.
							if (comboItem.isReturned()) {
								surgeonsFee += comboItem.getSubtotalAmount();
							}
							else {
								surgeonsFee -= comboItem.getSubtotalAmount();
							}
						}
					}
				}
				
				//Handle Surgeon Charges
				item.putDoctorFeeRate(surgeonsFee);
				// The derived fee is stored as a fixed amount, so the percentage branch below does
				// not apply to it.
				item.putDoctorFeeType(ServiceChargeType.FIXEDAMOUNT.name());
			}
		}

		// From here on the fee comes from the rate and type stored on the item, whether set just
		// above or earlier.
		double doctorFeeRate = item.getDoctorFeeRate();
		ServiceChargeType doctorFeeType = item.getDoctorFeeType();
		double doctorFeeAmount = doctorFeeRate;
		
		// A percentage fee is a share of the unit price, rounded: unit price 500 at rate 20 gives
		// 100. A fixed fee is the rate itself.
		if (ServiceChargeType.PERCENTAGE == doctorFeeType) {
			//calculate percentage of labdoctor item and then store into new fee variable
			doctorFeeAmount = NumberUtil.round((item.getUnitPrice() * (doctorFeeRate / 100)));
		}

		// The OT price already contains the surgeon fee, so any discount on the OT item is taken
		// out of the fee, e.g. 800 − 50 = 750.
		if (ProductType.match(item.getProductType(), ProductType.OT) 
				&& ticket != null 
				&& ticket.getTicketType() == TicketType.OT 
				&& ticket.isOTPriceIncludeSurgeonFees()) {
			//WHile OT Price Includes surgeon fees, we store surgon fees in below modifier
			//as when displaying tickets on UI , fetching it from here
			//since unit price already has surgon fees
			//so while calculation deduct discount which is applied on OT item
			doctorFeeAmount = doctorFeeAmount - item.getAdjustedDiscount();
		}

		//Set amount to doctor fee 
		if (item.isReturned()) {
			// Returned items carry a negated fee so it offsets the original; fees on other items
			// are never allowed below zero.
			doctorFeeAmount = -1 * doctorFeeAmount;
		}
		else {
			if(doctorFeeAmount < 0) {
				doctorFeeAmount = 0;
			}
		}
		
		// The surgery combo item is repriced to carry exactly the fee, which keeps the combo
		// breakdown in line with the derived amount.
		if (surgeryTicketItem != null) {
			surgeryTicketItem.setUnitPrice(doctorFeeAmount);
			surgeryTicketItem.calculatePrice();
		}

		//set doctor fee price to ticket item and its  modifier
		item.setLabDoctorFee(doctorFeeAmount);

		// The paid flag is updated only when some amount has been paid, and it is true when the
		// paid amount equals the fee after rounding.
		Double labDoctorFeePaidAmount = item.getLabDoctorFeePaidAmount();
		if(!NumberUtil.isZero(labDoctorFeePaidAmount)) {
			item.setLabDoctorFeePaid(NumberUtil.isEqualByRounding(labDoctorFeePaidAmount, doctorFeeAmount));
		}

		// The fee modifier takes the fee as both cost and price, and the modifier calculator then
		// works out the amount payable to the doctor.
		TicketItemModifier labDoctorFeeModifier = item.getLabDoctorFeeModifier();
		if(labDoctorFeeModifier != null) {
			labDoctorFeeModifier.setUnitCost(doctorFeeAmount);
			labDoctorFeeModifier.setUnitPrice(doctorFeeAmount);

			TicketItemModifierPriceCalcV2.getInstance().calculateDoctorFeePayableAmount(labDoctorFeeModifier);
		}

	}

    /**
     * Applies the ticket's discounts on top of the item figures, so calculatePrice must have run
     * first: it reads the subtotal, discount and service charge stored there. The adjusted
     * discount is the gap between the original and the adjusted subtotal, so it covers both item
     * and ticket discounts. Example: subtotal 30, item discount 6, quantity 3, one 10% ticket
     * discount: net unit price 8 becomes 7.2, adjusted subtotal 21.6, adjusted discount 8.4.
     * Unlike calculatePrice, the adjusted subtotal is already net of every discount.
     */
    public void calculateAdjustedPrice(TicketItem item) {
        if (!item.isTicketDiscountApplicable())
            return;

        Ticket ticket = item.getTicket();
        if(ticket == null)
            return;

        // If the first ticket discount has type 0, returned and voided items are skipped and keep
        // the adjusted values calculatePrice gave them.
        List<TicketDiscount> discounts = ticket.getDiscounts();
        if(discounts != null && discounts.size() > 0) {
            TicketDiscount ticketDiscount = discounts.get(0);
            if(ticketDiscount != null && ticketDiscount.getType() == 0) {
                if(item.isItemReturned() || item.isVoided()) {
                    return;
                }
            }
        }
        double itemQuantity = item.getQuantity();
        // Unit price after the item discount and every ticket discount in turn, rounded to two
        // places.
        double adjustedUnitPrice = calculateAdjustedUnitPrice(ticket, item); 
        double adjustedSubtotalWithoutModifiers = NumberUtil.round(adjustedUnitPrice * itemQuantity);

        // Everything between the full subtotal and the adjusted subtotal counts as discount: 30 −
        // 21.6 = 8.4.
        double calculatedAdjustedDiscountWithoutModifiers = NumberUtil.round(item.getSubtotalAmountWithoutModifiers() - adjustedSubtotalWithoutModifiers);
        double adjustedUnitDiscountWithoutModifiers = NumberUtil.round(calculatedAdjustedDiscountWithoutModifiers/itemQuantity); 

        double adjustedUnitScWithoutModifiers = 0.0;
        double adjustedTaxWithoutModifiers = 0.0;
        double modifierServiceCharge = 0.0;

        // With discount-on-service-charge or a reprice discount, the charge is recomputed on the
        // fully discounted unit price; otherwise the per-unit charge from calculatePrice is kept.
        if (ticket != null && ticket.isDiscountOnSerivceCharge() || ticket.hasRepriceDiscount()) {
            adjustedUnitScWithoutModifiers = calculateUnitServiceCharge(item, adjustedUnitPrice);
        }
        else {
            // Per-unit share of the stored line charge, e.g. 2.4 / 3 = 0.8, left unrounded until
            // it is multiplied back by quantity.
            adjustedUnitScWithoutModifiers = item.getServiceChargeWithoutModifiers()/itemQuantity;
        }

        // Tax uses the adjusted unit price as its base, e.g. 7.2 at 5% gives 0.36 per unit and
        // 1.08 for quantity 3.
        if (item.isTaxOnServiceCharge()) {
            adjustedTaxWithoutModifiers = NumberUtil.round(calculateTax(item, adjustedUnitPrice + adjustedUnitScWithoutModifiers));
        }
        else {
            adjustedTaxWithoutModifiers = NumberUtil.round(calculateTax(item, adjustedUnitPrice));
        }

        double modifierAdjustedSubtotal = 0.0;
        double modifierAdjustedDiscount = 0.0;
        double modifierAdjustedTax = 0.0;

        List<TicketItemModifier> ticketItemModifiers = item.getTicketItemModifiers();
        if (ticketItemModifiers != null) {
            for (Iterator<TicketItemModifier> modifierIterator = ticketItemModifiers.iterator(); modifierIterator.hasNext();) {
                TicketItemModifier modifier = modifierIterator.next();
                modifier.setTicketItem(item);
                if (modifier.isInfoOnly()) {
                    continue;
                }
                // Each modifier gets its own adjusted pass. Its plain service charge is what is
                // summed, since no adjusted service charge is read from modifiers here.
                TicketItemModifierPriceCalcV2.getInstance().calculateAdjustedPrice(modifier);
                modifierAdjustedSubtotal += modifier.getAdjustedSubtotal();
                modifierAdjustedDiscount += modifier.getAdjustedDiscount();
                modifierAdjustedTax += modifier.getAdjustedTax();
                modifierServiceCharge += modifier.getServiceCharge();
            }
        }

        // Rebuilt from the rounded unit share, so it can differ slightly from the line discount: a
        // discount of 10 over quantity 3 becomes 3.33 × 3 = 9.99.
        double adjustedDiscountWithoutModifiers = NumberUtil.round(adjustedUnitDiscountWithoutModifiers*itemQuantity);
        double adjustedScWithoutModifiers = NumberUtil.round(adjustedUnitScWithoutModifiers*itemQuantity);

        double adjustedSubtotal = NumberUtil.round(adjustedSubtotalWithoutModifiers + modifierAdjustedSubtotal);
        double adjustedDiscount = NumberUtil.round(adjustedDiscountWithoutModifiers + modifierAdjustedDiscount);
        double adjustedTax = NumberUtil.round(adjustedTaxWithoutModifiers + modifierAdjustedTax);
        double adjustedTotal = 0.0;
        double adjustedTotalWithoutModifiers = 0.0;
        double adjustedServiceCharge = NumberUtil.round(adjustedScWithoutModifiers + modifierServiceCharge);
        // No discount is subtracted here, because the adjusted subtotal is already net of it; tax
        // is added only when prices exclude it.
        if (item.isTaxIncluded()) {
            adjustedTotal = NumberUtil.round(adjustedSubtotal + adjustedServiceCharge);
            adjustedTotalWithoutModifiers = NumberUtil.round(adjustedSubtotalWithoutModifiers + adjustedScWithoutModifiers);
        }
        else {
            adjustedTotal = NumberUtil.round(adjustedSubtotal + adjustedTax + adjustedServiceCharge);
            adjustedTotalWithoutModifiers = NumberUtil.round(adjustedSubtotalWithoutModifiers + adjustedTaxWithoutModifiers + adjustedScWithoutModifiers);
        }

        item.setAdjustedUnitPrice(adjustedUnitPrice);
        item.setAdjustedDiscount(NumberUtil.round(adjustedDiscount));
        item.setAdjustedDiscountWithoutModifiers(adjustedDiscountWithoutModifiers);
        // The service charge goes into the plain service charge fields, replacing the values
        // calculatePrice stored.
        item.setServiceCharge(adjustedServiceCharge);
        item.setServiceChargeWithoutModifiers(adjustedScWithoutModifiers);
        item.setAdjustedSubtotal(adjustedSubtotal);
        item.setAdjustedSubtotalWithoutModifiers(adjustedSubtotalWithoutModifiers);
        item.setAdjustedTax(adjustedTax);
        item.setAdjustedTaxWithoutModifiers(adjustedTaxWithoutModifiers);
        item.setAdjustedTotal(adjustedTotal);
        item.setAdjustedTotalWithoutModifiers(adjustedTotalWithoutModifiers);
        
        // The commission is recomputed now that the adjusted unit price and adjusted discount
        // reflect the ticket discounts.
        if(item.isRFCalculationApplicable()) {
        	item.setReferrerFeeOnReport(calculateCommissionOnReport(item)); 
        }
        // The doctor fee is recomputed as well, because it subtracts the adjusted discount for OT
        // items.
        calculateDoctorFee(item);		//doctor charges are calculated
         
        // The ticket is non-null here, since a null ticket returned early above.
        PosLog.debug(getClass(), String.format("Ticket %s, Item %s, Adjusted RFOnReport %s", item.getTicket().getId(), item.getName(), //$NON-NLS-1$
        		item.getReferrerFeeOnReport()));
    }

    /**
     * Applies each ticket discount in turn to the item's discounted unit price.
     */
    private double calculateAdjustedUnitPrice(Ticket ticket,TicketItem item) {
        // A free item stays free whatever the ticket discounts are.
        if (item.getUnitPrice() == 0.0) {
            return 0.0;
        }

        double itemQuantity = item.getQuantity();
        // Start from the per-unit price after the item discount: (30 − 6) / 3 = 8.
        double unitPriceAfterDiscount = (item.getSubtotalAmountWithoutModifiers() - item.getDiscountWithoutModifiers())/itemQuantity;
        double adjustedUnitPrice = 0.0;

        // Discounts compound in list order, each one applying to the result of the one before: 8
        // at 10% gives 7.2, then 5% gives 6.84. The rate is used as a fraction, not as a whole
        // percentage.
        for (TicketDiscount ticketDiscount: ticket.getDiscounts()) {
            double discountPercentageRate = TicketPriceCalcV2.getInstance().getDiscountPercentageRate(ticket, ticketDiscount);
            adjustedUnitPrice = unitPriceAfterDiscount - (unitPriceAfterDiscount*discountPercentageRate);

            unitPriceAfterDiscount = adjustedUnitPrice;
        }

        // When the ticket has no discounts the loop never runs and 0.0 is returned.
        return NumberUtil.round(adjustedUnitPrice, 2);
    }
    

    /**
     * Returns the service charge for one unit at the given price. It is zero when the item or
     * ticket does not take service charge, or there is no ticket. The item's own rate wins, and
     * the outlet rate is used only when the item rate is zero. PERCENTAGE and EMPTY types give
     * price × rate / 100 (8 at 10 gives 0.8); FIXEDAMOUNT gives zero per unit here.
     */
    @Override
    public double calculateUnitServiceCharge(TicketItem item, double unitPrice) {
        if (!item.isServiceChargeApplicable()) {
            return 0.0;
        }

        Ticket ticket = item.getTicket();

        if (ticket == null || !ticket.isServiceChargeApplicable()) {
            return 0.0;
        }

        Double serviceChargePercentage = item.getServiceChargeRate();

        if (serviceChargePercentage == 0.0) {
            serviceChargePercentage = ticket.getOutletServiceChargeRate();
        }

        if (serviceChargePercentage == 0.0) {
            return 0.0;
        }

        double serviceCharge = 0.0;
        ServiceChargeType serviceChargeType = ticket.getServiceChargeType();

        switch (serviceChargeType) {
            case PERCENTAGE:
            case EMPTY:
                serviceCharge = unitPrice * (serviceChargePercentage / 100);
                break;
            case FIXEDAMOUNT:
                serviceCharge = 0;
                break;
            default:
                break;
        }

        // A negative unit price, as on returned lines, yields a negative charge; it is kept only
        // when the item's service charge is refundable and is otherwise cut to zero.
        if (serviceCharge < 0.0 && !item.isServiceChargeRefundable()) {
            serviceCharge = 0.0;
        }

        return serviceCharge;
    }

    /**
     * Adds the item's discounts in list order, each working on what is left of the absolute
     * subtotal. Type 2 is skipped. Type 1 lets the discount compute its own amount from the
     * remainder. Type 0 takes value × coupon quantity, capped at the remainder, and writes the
     * result back onto the discount. Example: subtotal 30 with a type 0 discount of 5 × 2 coupons
     * takes 10, and any type 1 discount after it works on 20.
     */
    @Override
    public double calculateDiscount(TicketItem item, double subtotalWithoutModifiers) {
        double discount = 0;
        List<TicketItemDiscount> discounts = item.getDiscounts();
        if (discounts != null) {
            for (TicketItemDiscount ticketItemDiscount : discounts) {
                if (ticketItemDiscount.getType() == 2) {
                    continue;
                }
                if (ticketItemDiscount.getType() == 1) {
                    discount += NumberUtil.round(ticketItemDiscount.calculateDiscount(Math.abs(subtotalWithoutModifiers) - discount));
                }
                else if (ticketItemDiscount.getType() == 0) {
                    // Remaining absolute subtotal after the discounts already taken in this loop.
                    Double subtotalAfterDiscountAmount = Math.abs(subtotalWithoutModifiers) - discount;
                    double ticketItemDiscountAmount = ticketItemDiscount.getValue() * ticketItemDiscount.getCouponQuantity();
                    // On a negative subtotal (a voided or returned line) with a recorded per-unit
                    // price after discount, the discount is rebuilt from that price instead of
                    // from the coupon value.
                    if (subtotalWithoutModifiers < 0.0 && item.getUnitPriceWithoutModifierAfterDiscount() != null) {
                        double priceAfterDiscount = Math.abs(item.getUnitPriceWithoutModifierAfterDiscount() * item.getQuantity());
                        // A recorded price of zero means the line was fully discounted, so the
                        // discount's stored amount is reused, limited to the remainder.
                        if (NumberUtil.isZero(priceAfterDiscount)) {
                            Double value = ticketItemDiscount.getAmount();
                            if (value < subtotalAfterDiscountAmount) {
                                ticketItemDiscountAmount = value;
                            }
                            else {
                                ticketItemDiscountAmount = subtotalAfterDiscountAmount;
                            }
                        }
                        else {
                            double absSubtotalAmount = Math.abs(subtotalWithoutModifiers);
                            // The discount is the gap between the line amount and its recorded net
                            // price, capped at this line's share of the original coupon total.
                            // Example: 4 original units with a coupon total of 10 and 2 units
                            // returned give a cap of 5; a line of 20 with net 16 gives 4.
                            if (priceAfterDiscount < absSubtotalAmount) {
                                // The original line is found on the same ticket through the voided
                                // item id; its quantity sets the proportion of the coupon total.
                                TicketItem origTicketItem = item.getTicket().getTicketItem(item.getVoidedItemId());
                                double maxDiscount = (ticketItemDiscount.getValue() * ticketItemDiscount.getCouponQuantity())
                                        / Math.abs(origTicketItem.getQuantity()) * Math.abs(item.getQuantity());

                                double totalDiscount = absSubtotalAmount - priceAfterDiscount;
                                ticketItemDiscountAmount = totalDiscount > maxDiscount ? maxDiscount : totalDiscount;
                            }
                            else {
                                // A recorded net price at or above the line amount leaves nothing
                                // to discount.
                                ticketItemDiscountAmount = 0.0;
                            }
                        }
                    }
                    else {
                        // Positive lines cap a fixed discount at what is left: a 25 discount
                        // against a remainder of 20 becomes 20.
                        if (ticketItemDiscountAmount >= subtotalAfterDiscountAmount) {
                            ticketItemDiscountAmount = subtotalAfterDiscountAmount;
                        }
                    }

                    // The final amount is written to both amount fields of the discount, so
                    // callers reading the discount see the capped value.
                    ticketItemDiscount.setAmount(ticketItemDiscountAmount);
                    ticketItemDiscount.setAmountWithoutModifiers(ticketItemDiscountAmount);

                    discount += ticketItemDiscountAmount;
                }
            }
        }

        // Negative lines always get a negative discount, whatever sign the loop produced.
        if (subtotalWithoutModifiers < 0) {
            return -1 * Math.abs(discount);
        }

        // The discount never exceeds the subtotal; when it would, the whole subtotal is returned
        // as the discount.
        if(discount > Math.abs(subtotalWithoutModifiers)) {
        return subtotalWithoutModifiers;
        }

        return discount;
    }

    /**
     * The per-unit tax is rounded before it is multiplied by quantity and rounded again: 0.36 × 3
     * = 1.08.
     */
    private double calculateTax(TicketItem item, double unitPrice) {
        return NumberUtil.round(item.getQuantity() * NumberUtil.round(calculateUnitTax(item, unitPrice)));
    }

    /**
     * Returns the tax for one unit and stores each tax's line amount (unit tax × quantity) on its
     * TicketItemTax. Each rate applies to the same base, so taxes do not compound. The inclusive
     * or exclusive choice follows the ticket's flag, not the item's.
     */
    private double calculateUnitTax(TicketItem item, double unitPrice) {
        Ticket ticket = item.getTicket();
        double totalTaxAmount = 0.0;

        List<TicketItemTax> taxList = item.getTaxes();
        if (taxList != null) {
            if (ticket != null && ticket.isTaxIncluded()) {
                for (Iterator<TicketItemTax> iterator = taxList.iterator(); iterator.hasNext();) {
                    TicketItemTax ticketItemTax = iterator.next();
                    // In the inclusive branch a zero-rate tax has its amount reset to zero before
                    // it is skipped.
                    if (ticketItemTax.getRate() == 0) {
                        ticketItemTax.setTaxAmount(0.0);
                        continue;
                    }
                    /*
                     * a/(a+1) : 1 self embedded backward calculation formula; x=100%; y=tax rate; a = x/y
                     */
                    double actualPrice = unitPrice / ((ticketItemTax.getRate() / 100) + 1);
                    double tax = NumberUtil.round(actualPrice * ticketItemTax.getRate() / 100);
                    ticketItemTax.setTaxAmount(tax * item.getQuantity());
                    totalTaxAmount += tax;
                }
            }
            else {
                for (Iterator<TicketItemTax> iterator = taxList.iterator(); iterator.hasNext();) {
                    TicketItemTax ticketItemTax = iterator.next();
                    // In the exclusive branch a zero-rate tax is skipped without resetting its
                    // stored amount.
                    if (ticketItemTax.getRate() == 0) {
                        continue;
                    }
                    // Exclusive tax is a plain share of the unit price: 8 at 5% gives 0.4.
                    double taxAmount = NumberUtil.round(unitPrice * ticketItemTax.getRate() / 100);
                    ticketItemTax.setTaxAmount(taxAmount * item.getQuantity());
                    totalTaxAmount += taxAmount;
                }
            }
        }

        // calculate florida tax amount
        totalTaxAmount = TicketPriceCalcV2.getInstance().applyFloridaTaxRuleV2(item.getTicket(), unitPrice, totalTaxAmount);
        // The summed unit tax may be changed by applyFloridaTaxRuleV2 just above; the item's tax
        // records are then rebuilt from the per-tax amounts set in the loops.
        item.buildTaxes();

        // The exempt amount is cleared on every call so a ticket that is no longer exempt does not
        // keep an old value.
        item.setTaxExemptAmount(0.0);

        // On an exempt ticket the tax that would have applied is recorded as the exempt line
        // amount, and zero tax is returned.
        if (ticket != null && ticket.isTaxExempt()) {
            item.setTaxExemptAmount(NumberUtil.round(totalTaxAmount * item.getQuantity()));
            return 0.0;
        }

        return totalTaxAmount;

    }
    /**
     * Spreads a modifier group's total price across the modifiers chosen from that group, skipping
     * info-only ones and clearing their multiplier names. The group price is looked up by the
     * summed modifier quantity; when there is none, each modifier is priced alone instead. Each
     * share passes through the modifier's multiplier pricing and is rounded. Whatever rounding
     * leaves over goes to the last modifier, e.g. 10 across three single modifiers gives 3.33,
     * 3.33 and 3.34.
     */
    public void updateModifiersUnitPriceByGroup(TicketItem item, MenuItemModifierSpec group) {
        List<TicketItemModifier> ticketItemModifiers = item.getTicketItemModifiers();
        List<TicketItemModifier> groupModifiers = new ArrayList<>();
        if (ticketItemModifiers != null) {
            double numOfModifiers = 0.0;
            for (TicketItemModifier ticketItemModifier : ticketItemModifiers) {
                if (ticketItemModifier.isInfoOnly() || !ticketItemModifier.getGroupId().equals(group.getId())) {
                    continue;
                }

                ticketItemModifier.setMultiplierName(null);					//Set Multiplier name to null

                groupModifiers.add(ticketItemModifier);
                numOfModifiers += ticketItemModifier.getItemQuantity();
            }

            // The quantity count is truncated to a whole number for the price lookup and the
            // split, so a total of 2.5 is treated as 2.
            Double groupPrice = group.getPrice((int) numOfModifiers);
            if (groupPrice != null && numOfModifiers > 0) {
                double priceRemainder = groupPrice;

                for (TicketItemModifier ticketItemModifier : groupModifiers) {
                    Double modifierPrice = ticketItemModifier.getMultiplierPrice(groupPrice / (int) numOfModifiers);
                    modifierPrice = NumberUtil.round(modifierPrice);
                    ticketItemModifier.setUnitPrice(modifierPrice);	
                    priceRemainder -= modifierPrice * ticketItemModifier.getItemQuantity();
                }

                TicketItemModifier lastTicketItemModifier = groupModifiers.get(groupModifiers.size() - 1);
                lastTicketItemModifier.setUnitPrice(lastTicketItemModifier.getUnitPrice() + priceRemainder);
            }
            else {
                // Without a group price each modifier falls back to its menu modifier's price;
                // since the multiplier names were cleared above, that is the price for no
                // multiplier.
                updateTicketItemModifiersPrice(groupModifiers, group);
            }
        }
    }

    /**
     * Sets each modifier's unit price from its menu modifier at its multiplier. Multipliers are
     * fetched once per name and cached in a map for this call only. The menu modifier is loaded by
     * item id when the modifier has none attached, and a modifier that cannot be resolved keeps
     * its current price.
     */
    public void updateTicketItemModifiersPrice(List<TicketItemModifier> groupModifiers, MenuItemModifierSpec spec) {
        Map<String, Multiplier> multiplierMap = new HashMap<>();
        for (TicketItemModifier ticketItemModifier : groupModifiers) {
            String multiplierName = ticketItemModifier.getMultiplierName();
            Multiplier multiplier = null;
            if (StringUtils.isNotBlank(multiplierName)) {
                //Is Multiplier applied on item ?
                //if yes, set multiplier
                multiplier = multiplierMap.get(multiplierName);
                if (multiplier == null) {
                    multiplier = DataProvider.get().getMultiplierById(multiplierName);
                    multiplierMap.put(multiplierName, multiplier);
                }
            }
            MenuModifier menuModifier = ticketItemModifier.getMenuModifier();
            if (menuModifier == null) {
                menuModifier = MenuModifierDAO.getInstance().get(ticketItemModifier.getItemId());
            }
            if (menuModifier != null) {
                //Get the price of Modifier according to multiplier.
                //if multiplier is null then show default price
                ticketItemModifier.setUnitPrice(menuModifier.getPriceForMultiplier(multiplier));
            }
        }
    }
    /**
     * Sets the unit price of a combo ticket item and does nothing for other items. In edit mode
     * the combo and each combo item first get their unit price and cost refreshed from the menu.
     * The extra modifier price of the combo items is then added under one of several pricing
     * rules, chosen in order: base price, base plus group prices, modifiable price from the combo
     * items, highest-priced item, or else the base price. Except for the modifiable and
     * highest-priced rules, the result builds on the unit price the item already holds.
     */
    public void doCalculateComboItemPrice(TicketItem ticketItem, boolean editMode, boolean useOnlinePrice) {
        if (!(ticketItem instanceof ComboTicketItem))
            return;

        ComboTicketItem comboTicketItem = (ComboTicketItem) ticketItem;
        MenuItem menuItem = comboTicketItem.getMenuItem();

        if (editMode) {
            DataUtilCalc.getInstance().setTicketItemUnitPriceAndCost(menuItem, comboTicketItem, menuItem.getUnit(), ticketItem.getTicket(), true, useOnlinePrice);

            List<TicketItem> comboItems = ticketItem.getComboItems();
            if (comboItems != null && comboItems.size() > 0) {
                for (TicketItem item : comboItems) {
                    MenuItem groupMenuItem = item.getMenuItem();
                    if (groupMenuItem == null)
                        continue;
                    groupMenuItem.setTicketItemUnitPriceAndCost(item, groupMenuItem, groupMenuItem.getUnit(), ticketItem.getTicket(), false);
                }
            }
        }

        // This also recalculates every combo item, so their subtotals are current before any rule
        // reads them.
        double extraModifiersPrice = getComboItemsModifierExtraPrice(comboTicketItem);
        if (menuItem.isBasePriceForComboItem()) {
            comboTicketItem.setUnitPrice(comboTicketItem.getUnitPrice() + extraModifiersPrice);
            return;
        }

        double groupItemsModifiedPrice = getComboGroupItemsModifiedPrice(comboTicketItem, menuItem);
        if (menuItem.isBaseAndGroupPriceForComboItem()) {
            comboTicketItem.setUnitPrice(comboTicketItem.getUnitPrice() + extraModifiersPrice + groupItemsModifiedPrice);
            return;
        }

        if (menuItem.isModifiablePriceForComboItem()) {
            comboTicketItem.setUnitPrice(comboTicketItem.getComboItemsPrice() + extraModifiersPrice + groupItemsModifiedPrice);
            return;
        }

        //Calculate extra modifiers price before the group modify price as this is applied on combo item
        //Hence we need to calculate extra amount in modifier then based on Higherpriceitem rule we will decide base price
        if (menuItem.isHighestPricedComboItem()) {
            // Starts from the group modified price, then lets any ungrouped combo item with a
            // higher per-combo price win. Example: a group price of 12, and an ungrouped item at 5
            // with quantity 2 on a combo of quantity 1 (10), keep 12; adding extras of 1.5 gives
            // 13.5.
            double highestPrice = groupItemsModifiedPrice;
            List<TicketItem> comboItems = comboTicketItem.getComboItems();

            if (comboItems != null && comboItems.size() > 0) {
                for (TicketItem item : comboItems) {
                    if (item.getGroupId() != null) {
                        continue;
                    }
                    // The item's unit price is scaled to one combo unit, because combo items carry
                    // the combo's quantity.
                    double comboItemPrice = (item.getUnitPrice() * (item.getQuantity() / comboTicketItem.getQuantity()));
                    if (comboItemPrice > highestPrice) {
                        highestPrice = comboItemPrice;
                    }
                }
            }
            comboTicketItem.setUnitPrice(highestPrice + extraModifiersPrice);
            return;
        }

        comboTicketItem.setUnitPrice(comboTicketItem.getUnitPrice() + extraModifiersPrice);
    }


    /**
     * Same pricing with useOnlinePrice off.
     */
    @Override
    public void doCalculateComboItemPrice(TicketItem ticketItem, boolean editMode) {

        doCalculateComboItemPrice(ticketItem, editMode, false);
    }

    /**
     * Recalculates each combo item and sums the part of its subtotal that comes from modifiers,
     * per combo unit: a combo of quantity 2 whose item has subtotal 14, or 10 without modifiers,
     * adds 2.
     */
    private double getComboItemsModifierExtraPrice(TicketItem comboTicketItem) {
        double extraPrice = 0.0;
        List<TicketItem> comboItems = comboTicketItem.getComboItems();
        if (comboItems != null) {
            for (TicketItem addedTicketItem : comboItems) {
                addedTicketItem.calculatePrice();
                extraPrice += ((addedTicketItem.getSubtotalAmount() - addedTicketItem.getSubtotalAmountWithoutModifiers()) / comboTicketItem.getQuantity());
            }
        }

        return extraPrice;
    }

    /**
     * Totals the modified prices of combo items that belong to a group, matching each group's menu
     * items to added items by menu item id. Added items without a group id are ignored. For each
     * match the group's modified price is scaled to one combo unit and summed, e.g. 50% of 8 is 4,
     * and at quantity 2 on a combo of 1 that gives 8. Under the highest-priced rule the largest
     * per-unit modified price is kept instead. An added item matching several groups counts once
     * per group.
     */
    private double getComboGroupItemsModifiedPrice(ComboTicketItem comboTicketItem, MenuItem item) {
        List<ComboGroup> comboGroups = item.getComboGroups();
        if (comboGroups == null || comboGroups.isEmpty()) {
            return 0.0;
        }

        double price = 0.0;
        boolean highestPricedComboItem = item.isHighestPricedComboItem();

        for (ComboGroup comboGroup : comboGroups) {
            if (comboGroup == null) {
                continue;
            }
            List<MenuItem> menuItems = comboGroup.getItems();
            if (menuItems == null || menuItems.isEmpty()) {
                continue;
            }
            List<TicketItem> addedItems = comboTicketItem.getComboItems();
            if (addedItems == null || addedItems.isEmpty()) {
                continue;
            }
            for (MenuItem menuItem : menuItems) {
                if (menuItem == null || StringUtils.isEmpty(menuItem.getId())) {
                    continue;
                }
                for (TicketItem addedTicketItem : addedItems) {
                    if (addedTicketItem == null || StringUtils.isEmpty(addedTicketItem.getMenuItemId()) || !menuItem.getId().equals(addedTicketItem.getMenuItemId()) || addedTicketItem.getGroupId() == null) {
                        continue;
                    }
                    // Falls back to the item's own unit price when the group sets no modified
                    // price for it.
                    Double groupItemModifiedPrice = getComboGroupItemModifiedPrice(comboGroup, menuItem.getId(), addedTicketItem.getUnitPrice());

                    if (groupItemModifiedPrice == null) {
                        groupItemModifiedPrice = 0.0;
                    }

                    double groupItemModifiedTotalPrice = groupItemModifiedPrice * (addedTicketItem.getQuantity() / comboTicketItem.getQuantity());
                    if (highestPricedComboItem) {
                        double extraModifierPrice = addedTicketItem.getSubtotalAmount() - addedTicketItem.getSubtotalAmountWithoutModifiers();
                        if (extraModifierPrice > 0) {
                            groupItemModifiedTotalPrice += (extraModifierPrice / addedTicketItem.getQuantity());
                        }

                        // Under the highest-priced rule only the largest modified unit price seen
                        // so far is kept; in that mode the quantity-scaled total is not summed.
                        if (groupItemModifiedPrice > price)
                            price = groupItemModifiedPrice;
                    }
                    else {
                        price += groupItemModifiedTotalPrice;
                    }
                }
            }
        }

        return price;
    }


    /**
     * Builds a modifier from the menu modifier, links it to the ticket item, appends it to the
     * item's modifier list and returns it. Tax inclusion comes from the store setting, and the
     * group id from the modifier's spec when there is one. Price, display name and translated name
     * all reflect the multiplier. No amounts are calculated here, so the item must be recalculated
     * afterwards for totals to include the modifier.
     */
    @Override
    public TicketItemModifier addTicketItemModifier(TicketItem ticketItem, MenuModifier menuModifier ,int modifierType,
                                                    OrderType type, Multiplier multiplier, double quantity) {

        TicketItemModifier ticketItemModifier = new TicketItemModifier();

        ticketItemModifier.setTaxIncluded(DataProvider.get().getStore().isItemPriceIncludesTax());
        ticketItemModifier.setItemId(menuModifier.getId());
        ticketItemModifier.setPageItemId(menuModifier.getPageItemId());
        MenuItemModifierSpec menuItemModifierSpec = menuModifier.getMenuItemModifierSpec();
        if (menuItemModifierSpec != null) {
            ticketItemModifier.setGroupId(menuItemModifierSpec.getId());
        }
        ticketItemModifier.setItemQuantity(quantity);
        ticketItemModifier.setName(menuModifier.getDisplayName());


        // The price comes from the menu modifier for the given multiplier, which may be null.
        double price = menuModifier.getPriceForMultiplier(multiplier);
        //If multiplier is applied on modifier then calculate the price accordingly
        if (multiplier != null) {
            // The multiplier id is stored as the multiplier name, which
            // updateTicketItemModifiersPrice later uses as its lookup key.
            ticketItemModifier.setMultiplierName(multiplier.getId());			//Set Multiplier name as Id for further process
            ticketItemModifier.setName(multiplier.getTicketPrefixDisplay() + menuModifier.getDisplayName());	//Set display name with quantity prefix
        }

        ticketItemModifier.setUnitPrice(price);
        setModifierUnitCost(menuModifier, multiplier, quantity, ticketItemModifier);

        // Taxes are chosen for the given order type and ticket item.
        ticketItemModifier.setTaxes(menuModifier.getTaxByOrderType(type, ticketItem));

        ticketItemModifier.setModifierType(modifierType);
        ticketItemModifier.setShouldPrintToKitchen(menuModifier.isShouldPrintToKitchen());
        ticketItemModifier.setTicketItem(ticketItem);
        if (StringUtils.isNotEmpty(menuModifier.getTranslatedName())) {
            String multiplierPrefix = multiplier != null ? multiplier.getTicketPrefixDisplay() : "";
            // The translated name is stored only when one exists, with the same multiplier prefix
            // as the display name.
            ticketItemModifier.addProperty("translatedName", multiplierPrefix + menuModifier.getTranslatedName());
        }

        ticketItem.addToticketItemModifiers(ticketItemModifier);

        return ticketItemModifier;
    }

    /**
     * New Multiplier work done for COGS cost=price*rate/100 here this value is static(specified in Multiplier)
     * So for this here we sat modifier cost value as x% of actual cost (default).
     * Ex: default cost=0.80 , Multiiplier has x=120%, then 120% of default cost(0.80) =0.80*(120/100)=0.96
     * rate in multiplier is 120 so will get 0.96
     */
    private void setModifierUnitCost(MenuModifier menuModifier, Multiplier multiplier, double quantity, TicketItemModifier ticketItemModifier) {
        // Without a multiplier the modifier's cost is used unchanged; with one, the cost is scaled
        // by the multiplier's rate as a percentage.
        double cost = menuModifier.getCost();
        double unitCost = cost;
        if (multiplier != null) {
            unitCost = (cost) * (multiplier.getRate() / 100);
        }
        ticketItemModifier.setUnitCost(unitCost);
    }

    /**
     * ------------------VOID--------------------
     */

    public VoidItem createVoidItem(TicketItem ticketItem, String voidReason, boolean wasted, double quantity, User currentUser, CashDrawer cashdrawer) {

        // A clone priced for just the voided quantity supplies the amounts, so the original item
        // is left unchanged: voiding 2 of 5 records the figures for 2.
        TicketItem clonedTicketItem = ticketItem.cloneAsNew();
        clonedTicketItem.setQuantity(quantity);
        clonedTicketItem.calculatePrice();

        VoidItem newVoidItem = new VoidItem();
        if (clonedTicketItem.getTicket() != null) {
            newVoidItem.setTicketId(clonedTicketItem.getTicket().getId());
        }
        newVoidItem.setVoidReason(voidReason);

        //--------------------TicketItem Details----------------------//
        newVoidItem.setItemId(clonedTicketItem.getId());
        newVoidItem.setMenuItemId(clonedTicketItem.getMenuItemId());
        newVoidItem.setMenuItemName(clonedTicketItem.getName());
        newVoidItem.setUnitPrice(clonedTicketItem.getUnitPrice());
        newVoidItem.setQuantity(quantity);    //Quantity selected for void
        newVoidItem.setItemWasted(wasted);
        newVoidItem.setVoidDate(new Date());
        newVoidItem.setModifier(false);
        newVoidItem.setPrinterGroup(clonedTicketItem.getPrinterGroup());

        //---------------------U-r-T Details--------------------------//
        newVoidItem.setVoidByUser(currentUser);
        // Each record takes the current terminal, and the cash drawer id when a drawer is given.
        newVoidItem.setTerminal(DataProvider.get().getCurrentTerminal());
        if (cashdrawer != null) {
            newVoidItem.setCashDrawerId(cashdrawer.getId());
        }

        //----------------------Price Details-----------------------//
        newVoidItem.setTaxAmount(clonedTicketItem.getTaxAmountWithoutModifiers());        //Tax amount final void value
        newVoidItem.setTotalPrice(clonedTicketItem.getAdjustedTotalWithoutModifiers());    //Total price void value


        //----------------------Modifier Details--------------------//
        double ticketItemQuantity = ticketItem.getQuantity();    //Actaul TI quantity (Required in case of partial void to find the ratio for ModQty)
        double voidItemQuantity = newVoidItem.getQuantity();        //Void Quantity selected by user
        List<VoidItem> modifierVoidItems = new ArrayList<VoidItem>();    //Array for TIM Voids
        if (clonedTicketItem.isHasModifiers()) {
            for (TicketItemModifier ticketItemModifier : clonedTicketItem.getTicketItemModifiers()) {
                VoidItem modifierVoidItem = new VoidItem();

                // A modifier's voided quantity keeps its ratio to the item: modifier quantity 4 on
                // an item of 2, with 1 voided, gives 2.
                double voidModifierQuantity = ((ticketItemModifier.getItemQuantity() * voidItemQuantity) / ticketItemQuantity);    //ModifierQty(ratio with VoidQty:ActaulTIQty) this is void quanity for TIM


                // Modifiers whose scaled quantity is zero or negative get no void entry.
                if (voidModifierQuantity > 0) {        //Ignore -ve case of vocid modifier (in case of one will be -ve and other will be +ve)
                    //Modifier void reason is taken from the void item
                    String voidItemReason = newVoidItem.getVoidReason();
                    if (!StringUtils.isEmpty(voidItemReason)) {
                        modifierVoidItem.setVoidReason(voidItemReason);
                    }
                    modifierVoidItem.setModifierId(ticketItemModifier.getItemId());
                    modifierVoidItem.setItemId(ticketItemModifier.getId());
                    modifierVoidItem.setMenuItemName(ticketItemModifier.getNameDisplay());    //Set name with multiplier display name(if any)
                    modifierVoidItem.setUnitPrice(ticketItemModifier.getUnitPrice());
                    modifierVoidItem.setQuantity(voidModifierQuantity);
                    modifierVoidItem.setItemWasted(newVoidItem.isItemWasted());
                    modifierVoidItem.setVoidDate(new Date());
                    modifierVoidItem.setModifier(true);

                    modifierVoidItem.setVoidByUser(currentUser);
                    modifierVoidItem.setTerminal(DataProvider.get().getCurrentTerminal());
                    if (cashdrawer != null) {
                        modifierVoidItem.setCashDrawerId(cashdrawer.getId());
                    }

                    modifierVoidItem.setTaxAmount(ticketItemModifier.getTaxAmount());    //Modifier tax
                    // A modifier's void total is its adjusted subtotal plus its tax, both taken
                    // from the clone after repricing.
                    modifierVoidItem.setTotalPrice(ticketItemModifier.getAdjustedSubtotal() + ticketItemModifier.getTaxAmount());      //Adjusted subtotal for modifier + Modifier Tax
                    modifierVoidItem.setTicketId(newVoidItem.getTicketId());

                    modifierVoidItems.add(modifierVoidItem);
                }
            }
        }
        // The modifier list is set even when empty, so the record never lacks one.
        newVoidItem.setVoidModifiers(modifierVoidItems);

        return newVoidItem;
    }

    /**
     * Turns the item into a void or return line for the given quantity; a blank reason is rejected
     * with a message naming return or void. Dates come from the server clock. The item's quantity
     * becomes the negative of the voided quantity, each modifier quantity is negated, and combo
     * children are voided in proportion: a child of quantity 4 on a combo of 2, voiding 1, voids
     * 2.
     */
    @Override
    public void markVoided(TicketItem ticketItem, String voidReason, boolean itemWasted, double quantity, boolean returned) {
        if (StringUtils.isEmpty(voidReason)) {
            if (returned) {
                throw new PosException("Return reason cannot be empty."); //$NON-NLS-1$
            }
            else {
                throw new PosException("Void reason cannot be empty."); //$NON-NLS-1$
            }
        }

        ticketItem.setCreateDate(StoreDAO.getServerTimestamp());
        ticketItem.setVoidDate(StoreDAO.getServerTimestamp());

        // The quantity is read before it is overwritten, because the combo child ratio below needs
        // the original value.
        double ticketItemQuantity = ticketItem.getQuantity();
        ticketItem.setQuantity(-1 * quantity);
        if (returned) {
            ticketItem.setReturned(true);
        }
        else {
            ticketItem.setVoided(true);
        }

        /**
         * When ticket is partial void/returned then modifiers quantity should be -ve and create entry in TicketItemModifier.
         * This is done by making modifier (qty*-1).
         */
        List<TicketItemModifier> ticketItemModifiers = ticketItem.getTicketItemModifiers();
        if(ticketItemModifiers != null) {
            for (TicketItemModifier ticketItemModifier : ticketItemModifiers) {
                // Modifier quantities are negated as they stand, not scaled to the voided
                // quantity.
                ticketItemModifier.setItemQuantity(-1 * ticketItemModifier.getItemQuantity());
            }
        }

        if (ticketItem.isComboItem() && ticketItem.getComboItems() != null) {
            for (TicketItem comboTicketItem : ticketItem.getComboItems()) {
                comboTicketItem.markVoided(voidReason, itemWasted, (comboTicketItem.getQuantity() / ticketItemQuantity) * quantity, returned);
            }
        }

        // Void reason, waste flag and quantity are recorded once the quantities and flags above
        // are in place.
        ticketItem.setVoidProperties(voidReason, itemWasted, quantity);
    }

    /**
     * Converts a returned line into a voided one: positive quantity, returned flag cleared, the
     * item's own id as voided item id, marked not printed to kitchen, and a "returnedVoided"
     * property. Inventory is adjusted by the quantity only when the item is wasted, and otherwise
     * set to zero.
     */
    public void markReturnedItemVoided(TicketItem ticketItem, String voidReason, boolean itemWasted, double quantity) {
        ticketItem.setVoided(true);

        ticketItem.setVoidDate(StoreDAO.getServerTimestamp());
        ticketItem.setQuantity(quantity);	// Set positive quantity
        ticketItem.setReturned(false);

        ticketItem.setVoidedItemId(ticketItem.getId());

        // if it is wasted, set inventory counting quantity
        if (itemWasted) {
            ticketItem.setInventoryAdjustQty(quantity);
        }
        else {
            ticketItem.setInventoryAdjustQty(0.0);
        }

        ticketItem.setPrintedToKitchen(false);

        ticketItem.setVoidProperties(voidReason, itemWasted, quantity);
        ticketItem.addProperty("returnedVoided", String.valueOf(true));
    }

    /**
     * Sums the quantities of all modifiers whose group id matches the spec, info-only ones
     * included. The compound add truncates to int at each step, so two modifiers of 1.5 count as 1
     * and then 2.
     */
    public int countModifierFromGroup(TicketItem ticketItem, MenuItemModifierSpec menuItemModifierSpec) {
        List<TicketItemModifier> modifiers = ticketItem.getTicketItemModifiers();
        if (modifiers == null) {
            return 0;
        }

        int modifierFromGroupCount = 0;

        for (TicketItemModifier ticketItemModifier : modifiers) {
            String groupId = ticketItemModifier.getGroupId();

            if (groupId != null && groupId.equals(menuItemModifierSpec.getId())) {
                modifierFromGroupCount += ticketItemModifier.getItemQuantity();
            }
        }
        return modifierFromGroupCount;
    }

    /**
     * Reads the minimum from the modifier group instead of the spec when the spec defers to group
     * settings. A minimum of zero always passes; otherwise the group's counted quantity must reach
     * it.
     */
    public boolean requiredModifiersAdded(TicketItem ticketItem, MenuItemModifierSpec menuItemModifierSpec) {
        int minQuantity = menuItemModifierSpec.getMinQuantity();
        if (menuItemModifierSpec.isUseModifierGroupSettings()) {
            minQuantity = menuItemModifierSpec.getModifierGroup().getMinQuantity();
        }
        if (minQuantity == 0) {
            return true;
        }

        return countModifierFromGroup(ticketItem, menuItemModifierSpec) >= minQuantity;
    }

    /**
     * Removes the first modifier that is the same object as the one given, compared by reference,
     * and reports whether one was removed; an empty or missing list gives false.
     */
    public boolean deleteTicketItemModifier(TicketItem ticketItem, TicketItemModifier ticketItemModifierToRemove) {
        List<TicketItemModifier> modifiers = ticketItem.getTicketItemModifiers();
        if (modifiers == null || modifiers.isEmpty()) {
            return false;
        }

        for (Iterator<TicketItemModifier> iterator = modifiers.iterator(); iterator.hasNext();) {
            TicketItemModifier ticketItemModifier = iterator.next();

            if (ticketItemModifier == ticketItemModifierToRemove) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first modifier whose name equals the given one's, so another modifier with the
     * same name may be removed instead; it reports whether one was removed.
     */
    public boolean deleteTicketItemModifierByName(TicketItem ticketItem, TicketItemModifier ticketItemModifierToRemove) {
        List<TicketItemModifier> modifiers = ticketItem.getTicketItemModifiers();
        if (modifiers == null)
            return false;

        for (Iterator<TicketItemModifier> iterator = modifiers.iterator(); iterator.hasNext();) {
            TicketItemModifier ticketItemModifier = iterator.next();

            if (ticketItemModifier.getName().equals(ticketItemModifierToRemove.getName())) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Clears these void-related keys from the item's properties.
     */
    public void removeVoidProperties(TicketItem ticketItem) {
        ticketItem.removeProperty("voidReason"); //$NON-NLS-1$
        ticketItem.removeProperty("wasted"); //$NON-NLS-1$
        ticketItem.removeProperty("voidQuantity"); //$NON-NLS-1$
        ticketItem.removeProperty("voidId"); //$NON-NLS-1$
    }

    /**
     * Stores the void details both as string properties and on the item's own fields; the voiding
     * user's id is stored only when a user is given.
     */
    public void setVoidProperties(TicketItem ticketItem, String voidReason, boolean wasted, double quantity, boolean printedToKitchen, User user) {
        ticketItem.addProperty("voidReason", voidReason);//$NON-NLS-1$
        ticketItem.addProperty("wasted", String.valueOf(wasted));//$NON-NLS-1$
        ticketItem.addProperty("voidQuantity", String.valueOf(quantity));	//$NON-NLS-1$
        ticketItem.addProperty("originalItemPrintedToKitchen", String.valueOf(printedToKitchen));	//$NON-NLS-1$

        if (user != null) {
            ticketItem.addProperty("voidedByUser", user.getId());	//$NON-NLS-1$
        }

        ticketItem.setVoidReason(voidReason);
        ticketItem.setItemWasted(wasted);
    }
    /**
     * Looks up a combo group's override for one menu item in the "itemModifiedPrices" array of its
     * property store. The first entry whose menuItemId matches decides the result. A value without
     * "%" is an absolute price, parsed to zero if unreadable ("5.50" gives 5.5). A value with "%"
     * is a share of the original price after removing spaces, commas and the sign ("75%" of 8
     * gives 6). Zero percent, a missing price, or no matching entry returns the original.
     */
    public Double getComboGroupItemModifiedPrice(ComboGroup comboGroup, String itemId, Double originalPrice) {

        JsonObject propertiesContainer = comboGroup.getPropertyStore();
        if (propertiesContainer == null)
            return originalPrice;

        JsonArray itemModifiedPrices = propertiesContainer.getAsJsonArray("itemModifiedPrices");
        if (itemModifiedPrices == null || itemModifiedPrices.isJsonNull()) {
            return originalPrice;
        }

        for (JsonElement jsonElement : itemModifiedPrices) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject == null)
                continue;

            JsonElement id = jsonObject.get("menuItemId");
            if (id == null || !id.getAsString().equals(itemId))
                continue;

            JsonElement price = jsonObject.get("price");
            if (price == null)
                return originalPrice;

            if (!price.getAsString().contains("%")) {
                return NumberUtil.parseOrGetZero(price.getAsString()).doubleValue();
            }
            double percentValue = POSUtil.parseDouble(price.getAsString().replaceAll("[\\s,%]", ""));
            if (percentValue == 0) {
                return originalPrice;
            }

            return originalPrice * (percentValue / 100);
        }
        return originalPrice;
    }
    
    //-----REFERRAL FEE CALCULATION-----------------
    public double calculateCommissionOnReport(TicketItem ticketItem) {
        // Computes the referral commission for the line on reports; it is zero without a referrer
        // on the ticket or for a voided item. When discounts are not applied on referral, the base
        // is the adjusted unit price; when they are, it is the plain unit price, and the adjusted
        // discount is subtracted afterwards. The per-unit result is multiplied by quantity and
        // capped at the absolute line price. Example: 100 at 10%, quantity 2, gives 20, and 15
        // after an adjusted discount of 5.
        Ticket ticket = ticketItem.getTicket();
        String referrerId = ticket == null ? null : ticket.getReferrerId();
        if (StringUtils.isBlank(referrerId) || ticketItem.isVoided()) {
            return 0.0;
        }

        Agent referrer = ticket.getReferrer();
        String reportChargeType = ticketItem.getRfOnReportType();
        Double unitPrice = ticketItem.getUnitPrice();
        
        if(!ticket.isApplyDiscountOnReferral()) {
        	unitPrice = ticketItem.getAdjustedUnitPrice();
        }
        
        // A zero base price gives no commission, before any rate is looked up.
        if (NumberUtil.isZero(unitPrice)) {
            return 0.0;
        }


        double commissionOnReport = 0.0;
        ReferralCommissionType referralCommissionType = ReferralCommissionType.fromName(reportChargeType);
        
        // The item's report type decides the path: STANDARD follows the menu item's own setting,
        // fixed types use the rate as a per-unit amount, and PERCENTAGE takes the rate as a share
        // of the base price.
        switch (referralCommissionType) {
            case STANDARD:
                double rfRateOnReport = ticketItem.getRfRateOnReport();
                MenuItem menuItem = ticketItem.getMenuItem();
                boolean hasRfRateOnReport = ticketItem.hasRfRateOnReport();
                if (menuItem != null) {
                    String menuItemRFTypeName = menuItem.getRfOnReportType();
                    ReferralCommissionType menuItemRFCommissionType = ReferralCommissionType.fromName(menuItemRFTypeName);
                    // For a category-based menu item, a rate set on the ticket item is used, and
                    // it counts as a fixed amount when the category's type for this referrer is
                    // FIXEDAMOUNT; otherwise it is a percentage.
                    if (menuItemRFCommissionType == ReferralCommissionType.CATEGORY) {

                        if (hasRfRateOnReport) {
                            String categoryId = menuItem.getMenuCategoryId();
                            if (StringUtils.isNotBlank(categoryId)) {
                                MenuCategory category = MenuCategoryDAO.getInstance().get(categoryId);
                                ReferralCommissionType groupCommissionType = ReferralCommissionType.fromName(category.getRfOnReportType(referrer));
                                if (groupCommissionType == ReferralCommissionType.FIXEDAMOUNT) {
                                    commissionOnReport = rfRateOnReport;
                                    break;
                                }
                            }

                            commissionOnReport = calculateCommission(unitPrice, rfRateOnReport);
                            break;
                        }
                        else {
                            // Without an item rate, the category's own rate and type for this
                            // referrer apply.
                            String categoryId = menuItem.getMenuCategoryId();

                            if (StringUtils.isNotBlank(categoryId)) {
                                MenuCategory menuCategory = MenuCategoryDAO.getInstance().get(categoryId);
                                double rateOnReport = menuCategory.getRfRateOnReport(referrer);
                                ReferralCommissionType commissionType = ReferralCommissionType.fromName(menuCategory.getRfOnReportType(referrer));
                                if (commissionType == ReferralCommissionType.FIXEDAMOUNT) {
                                    commissionOnReport = rateOnReport;
                                    break;
                                }

                                commissionOnReport = calculateCommission(unitPrice, rateOnReport);
                                break;
                            }

                        }
                    }
                    else if (menuItemRFCommissionType == ReferralCommissionType.GROUP) {
                        if (hasRfRateOnReport) {
                            String menuGroupId = menuItem.getMenuGroupId();
                            if (StringUtils.isNotBlank(menuGroupId)) {
                                MenuGroup menuGroup = MenuGroupDAO.getInstance().get(menuGroupId);
                                ReferralCommissionType groupCommissionType = ReferralCommissionType.fromName(menuGroup == null ? null : menuGroup.getRfOnReportType(referrer));
                                if (groupCommissionType == ReferralCommissionType.FIXEDAMOUNT) {
                                    commissionOnReport = rfRateOnReport;
                                    break;
                                }
                            }

                            commissionOnReport = calculateCommission(unitPrice, rfRateOnReport);
                            break;
                        }
                        else {
                            String menuGroupId = menuItem.getMenuGroupId();
                            if (StringUtils.isNotBlank(menuGroupId)) {
                                MenuGroup menuGroup = MenuGroupDAO.getInstance().get(menuGroupId);
                                double rateOnReport = menuGroup == null ? 0.0 : menuGroup.getRfRateOnReport(referrer);
                                ReferralCommissionType groupCommissionType = ReferralCommissionType.fromName(menuGroup == null ? null : menuGroup.getRfOnReportType(referrer));
                                if (groupCommissionType == ReferralCommissionType.FIXEDAMOUNT) {
                                    commissionOnReport = rateOnReport;
                                    break;
                                }

                                commissionOnReport = calculateCommission(unitPrice, rateOnReport);
                                break;
                            }


                        }
                    }
                    // Category or group items with a blank id reach this point; their type matches
                    // neither test, so the item's rate is applied as a percentage below.
                    if (menuItemRFCommissionType == ReferralCommissionType.FIXEDAMOUNT) {
                        commissionOnReport = ticketItem.getRfRateOnReport();
                        break;
                    }
                    else if (menuItemRFCommissionType == ReferralCommissionType.PERCENTAGE) {
                        double rateOnReport = ticketItem.getRfRateOnReport();
                        commissionOnReport = calculateCommission(unitPrice, rateOnReport);
                        break;
                    }

                    // otherwise set item's rate
                    double rateOnReport = ticketItem.getRfRateOnReport();
                    commissionOnReport = calculateCommission(unitPrice, rateOnReport);
                }
                else {
                    // No menu item found. Get RF rate on report from ticekt item.
                    ReferralCommissionType menuItemRFCommissionType = ReferralCommissionType.fromName(ticketItem.getRfOnReportType());
                    if (menuItemRFCommissionType == ReferralCommissionType.FIXEDAMOUNT) {
                        commissionOnReport = ticketItem.getRfRateOnReport();
                        break;
                    }
                    else if (menuItemRFCommissionType == ReferralCommissionType.PERCENTAGE) {
                        double rateOnReport = ticketItem.getRfRateOnReport();
                        commissionOnReport = calculateCommission(unitPrice, rateOnReport);
                        break;
                    }

                    // otherwise set item's rate
                    double rateOnReport = ticketItem.getRfRateOnReport();
                    commissionOnReport = calculateCommission(unitPrice, rateOnReport);
                }

                break;
            case FIXEDAMOUNT:
            // This type uses the rate directly as the per-unit commission, the same as
            // FIXEDAMOUNT.
            case GREATER_THAN_SALES_PRICE:
                commissionOnReport = ticketItem.getRfRateOnReport();
            
                break;
            case PERCENTAGE:
                double rateOnReport = ticketItem.getRfRateOnReport();
                commissionOnReport = calculateCommission(unitPrice, rateOnReport);
                break;
        }

        // A zero commission with discounts applied on referral returns the adjusted discount as a
        // negative amount, so reports still carry the discount.
        if (commissionOnReport == 0) {
        	if(ticket.isApplyDiscountOnReferral()) {
        		return  NumberUtil.isZero(ticketItem.getAdjustedDiscount()) ? 0 : (-1 * ticketItem.getAdjustedDiscount());
        	}
            return 0.0;
        }

        double totalCommissionOnReport = commissionOnReport * ticketItem.getQuantity();

        if(ticket.isApplyDiscountOnReferral()) {
        	totalCommissionOnReport = totalCommissionOnReport - ticketItem.getAdjustedDiscount();
        }

        // The cap uses the same base price as the rate: a commission of 250 on 2 units at 100 is
        // cut to 200.
        double totalUnitPrice = Math.abs(NumberUtil.round(unitPrice * ticketItem.getQuantity()));

        if (totalCommissionOnReport > totalUnitPrice) {
            return totalUnitPrice;
        }
        return NumberUtil.round(totalCommissionOnReport);
    }
    /**
     * Turns a whole percentage into an amount (100 at 10 gives 10); a zero or negative rate yields
     * zero.
     */
    private static double calculateCommission(double subtotalAmount, double commissionPercentage) {
        if (commissionPercentage > 0) {
            return subtotalAmount * (commissionPercentage / 100);
        }
        return 0;
    }

    /**
     * Returns the single shared instance created when the class loads.
     */
    public static TicketItemPriceCalcV2 getInstance() {
        return instance;
    }
}
