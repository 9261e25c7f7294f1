/*
 * Computes a ticket's money totals from its items and ticket-level coupons and writes them back
 * onto the Ticket. calculatePrice drives the work: it sums each priced item, gets the coupon total
 * from calculateTicketDiscount, combines item and ticket discounts in
 * calculateTotalDiscountAmount, scales tax by the discount ratio, sets gratuity through
 * calculateGratuity and passes the due amount through calculateToleranceAmount. When a ticket
 * discount applies, a second pass gives items adjusted prices and rebuilds service charge, tax,
 * total and due from them. Void, undo-void and merge requests are handed to TicketPriceCalcV2's
 * shared instance.
 */
package com.pelbeno.pos.pricecalc;

import com.floreantpos.model.Currency;
import com.floreantpos.model.Discount;
import com.floreantpos.model.Gratuity;
import com.floreantpos.model.PosTransaction;
import com.floreantpos.model.RefundTransaction;
import com.floreantpos.model.Store;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketDiscount;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.util.DataProvider;
import com.floreantpos.model.util.pricecalc.DiscountCalcFactory;
import com.floreantpos.model.util.pricecalc.TicketCalc;
import com.floreantpos.util.CurrencyUtil;
import com.floreantpos.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Set;

public class TicketPriceCalcV1 implements TicketCalc {

    /**
     * Single shared instance returned by getInstance; the class keeps no per-ticket fields, so
     * every result is written onto the Ticket passed in.
     */
    private static TicketPriceCalcV1 instance = new TicketPriceCalcV1();

    public void calculatePrice(Ticket ticket) {

        List<TicketItem> ticketItems = ticket.getTicketItems();
        // A ticket with no item list is left exactly as it is.
        if (ticketItems == null) {
            return;
        }

        // When recalculation is switched off, only the coupons are re-evaluated against the stored
        // subtotal with zero item discount, and that sum replaces the ticket's discount amount.
        if (!ticket.isShouldCalculatePrice()) {
            ticket.setDiscountAmount(calculateTicketDiscount(ticket, ticket.getSubtotalAmount(), 0.0, 0.0));
            return;
        }

        BigDecimal subtotal = NumberUtil.convertToBigDecimal(0);
        BigDecimal discount = NumberUtil.convertToBigDecimal(0);
        BigDecimal itemsServiceChargeAmount = NumberUtil.convertToBigDecimal(0);
        BigDecimal taxAmount = NumberUtil.convertToBigDecimal(0);
        BigDecimal itemDiscountAmountWithVoidItems = NumberUtil.convertToBigDecimal(0);

        double voidSubtotal = 0.0;
        double voidTotal = 0.0;
        double itemDiscountAmount = 0.0;
        double ticketDiscountAmount = 0.0;
        double taxExemptAmount = 0.0;

        for (TicketItem ticketItem : ticketItems) {
            // Items without an applicable price add nothing to the sums, except voided items that
            // are not returns, whose absolute subtotal and subtotal-plus-tax go into the void
            // totals.
            if (!ticket.isPriceApplicable(ticketItem)) {
                if (ticketItem.isVoided() && !ticketItem.isItemReturned()) {
                    voidSubtotal += Math.abs(ticketItem.getSubtotalAmount());
                    voidTotal += Math.abs(ticketItem.getSubtotalAmount()) + Math.abs(ticketItem.getTaxAmount());
                }
                continue;
            }

            // The item's own amounts must be recalculated before they are read into the running
            // sums below.
            ticketItem.calculatePrice();

            subtotal = NumberUtil
                    .round(subtotal.add(NumberUtil.convertToBigDecimal(ticketItem.getSubtotalAmount())));
            itemsServiceChargeAmount = NumberUtil
                    .round(itemsServiceChargeAmount.add(NumberUtil.convertToBigDecimal(ticketItem.getServiceCharge())));
            taxAmount = NumberUtil.round(taxAmount.add(NumberUtil.convertToBigDecimal(ticketItem.getTaxAmount())));
            taxExemptAmount += ticketItem.getTaxExemptAmount();

            itemDiscountAmountWithVoidItems = NumberUtil.round(itemDiscountAmountWithVoidItems
                    .add(NumberUtil.convertToBigDecimal(ticketItem.getDiscountAmount())));

            // A priced voided item counts toward the void totals only when it references a voided
            // item id; its discount stays in itemDiscountAmountWithVoidItems but is kept out of
            // itemDiscountAmount.
            if (ticketItem.isVoided()) {
                if (ticketItem.getVoidedItemId() != null) {
                    voidSubtotal += Math.abs(ticketItem.getSubtotalAmount());
                    voidTotal += Math.abs(ticketItem.getSubtotalAmount()) + Math.abs(ticketItem.getTaxAmount());
                }
            } else {
                itemDiscountAmount += ticketItem.getDiscountAmount();
            }
        }

        // The exempt total is stored as a string property rather than a numeric field.
        ticket.addProperty("tax.exempt.amount", String.valueOf(taxExemptAmount));

        ticket.setItemDiscountAmount(itemDiscountAmount);
        ticket.setVoidSubtotal(voidSubtotal);
        ticket.setVoidTotal(voidTotal);

        // Coupons are evaluated against the rounded item subtotal and only the non-void item
        // discounts.
        ticketDiscountAmount = calculateTicketDiscount(ticket, subtotal.doubleValue(), voidSubtotal,
                itemDiscountAmount);

        // Coupons cannot discount more than the subtotal; for example, a subtotal of 40 with
        // coupons worth 50 keeps a ticket discount of 40.
        if (ticketDiscountAmount > subtotal.doubleValue()) {
            ticketDiscountAmount = subtotal.doubleValue();
        }
        ticket.setTicketDiscountAmount(ticketDiscountAmount);

        discount = NumberUtil.convertToBigDecimal(calculateTotalDiscountAmount(ticket, subtotal.doubleValue(),
                voidSubtotal, ticketDiscountAmount, itemDiscountAmountWithVoidItems.doubleValue()));

        double deliveryChargeAmount = ticket.getDeliveryCharge();

        double totalServiceCharge = itemsServiceChargeAmount.doubleValue();

        BigDecimal totalAmount = NumberUtil.convertToBigDecimal(0);

        // With a ticket discount, tax is scaled by how much of the item-discounted subtotal is
        // left. For example, subtotal 100, item discount 10, ticket discount 18 and tax 9 give 90
        // and 72, so tax becomes 72 × 9 / 90 = 7.2 and the total is 72, or 79.2 when tax is not
        // included.
        if (ticketDiscountAmount > 0.0) {
            BigDecimal itemDiscountedSubtotal = subtotal
                    .subtract(NumberUtil.convertToBigDecimal(itemDiscountAmount));
            BigDecimal discountSubtotal = itemDiscountedSubtotal
                    .subtract(NumberUtil.convertToBigDecimal(ticketDiscountAmount));

            /**
             * Apply the discount percentage to the total tax amount. this will decrease the tax amount on that portion
             * of the item relative to the discount percentage.
             */
            BigDecimal newTax = NumberUtil.convertToBigDecimal(0);
            // When item discounts use up the whole subtotal, the division is skipped and tax stays
            // zero.
            if (itemDiscountedSubtotal.compareTo(BigDecimal.ZERO) > 0) {
                newTax = discountSubtotal.multiply(taxAmount).divide(itemDiscountedSubtotal, 4,
                        RoundingMode.HALF_UP);
            }

            taxAmount = NumberUtil.round(newTax);
            if (ticket.isTaxIncluded()) {
                totalAmount = totalAmount.add(discountSubtotal);
            } else {
                // The four-place tax is added before rounding; the total is rounded once charges
                // are added below.
                totalAmount = totalAmount.add(discountSubtotal)
                        .add(NumberUtil.convertToBigDecimal(newTax.doubleValue()));
            }
        } else {
            // Without a ticket discount, the combined discount, including discounts on voided
            // items, is subtracted from the subtotal.
            if (ticket.isTaxIncluded()) {
                totalAmount = totalAmount.add(subtotal).subtract(discount);
            } else {
                totalAmount = totalAmount.add(subtotal).subtract(discount).add(taxAmount);
            }
        }

        // Gratuity is based on the subtotal less the combined discount, then read back from the
        // ticket because calculateGratuity may leave an existing manual gratuity untouched.
        calculateGratuity(ticket, subtotal.doubleValue(), discount.doubleValue());
        double gratuityAmount = ticket.getGratuityAmount();

        BigDecimal deliveryChargeBG = NumberUtil.convertToBigDecimal(deliveryChargeAmount);
        BigDecimal totalServiceChargeBG = NumberUtil.convertToBigDecimal(totalServiceCharge);
        BigDecimal feeAmountBG = NumberUtil.convertToBigDecimal(ticket.getFeeAmount());
        /*
         * gratuityAmount is not included because tips are collected when paying. If totalAmount + gratuityAmount =
         * totalPuchaseAmount then money will owed to customer. e.g.: purchaseAmount=18, tip=2, totalAmount=19
         */
        totalAmount = NumberUtil.round(totalAmount.add(deliveryChargeBG).add(totalServiceChargeBG).add(feeAmountBG))
                .subtract(NumberUtil.convertToBigDecimal(ticket.getOldDataTolerance()));
        BigDecimal gratuityBG = NumberUtil.convertToBigDecimal(gratuityAmount);
        BigDecimal paidAmountBG = NumberUtil.convertToBigDecimal(ticket.getPaidAmount());

        // Due is the total plus gratuity minus payments; for example, total 19, gratuity 2 and
        // paid 15 give 6 before any tolerance adjustment.
        BigDecimal dueAmount = NumberUtil.round(totalAmount.add(gratuityBG).subtract(paidAmountBG));

        dueAmount = calculateToleranceAmount(ticket, dueAmount);

        ticket.setSubtotalAmount(NumberUtil.round(subtotal.doubleValue()));
        ticket.setDiscountAmount(NumberUtil.round(discount.doubleValue()));
        ticket.setItemDiscountAmount(itemDiscountAmount);
        ticket.setServiceCharge(NumberUtil.round(totalServiceCharge));
        ticket.setDeliveryCharge(NumberUtil.round(deliveryChargeAmount));
        ticket.setTaxAmount(NumberUtil.round(taxAmount.doubleValue()));
        ticket.setTotalAmount(totalAmount.doubleValue());
        ticket.setDueAmount(dueAmount.doubleValue());

        // Without a ticket discount the values set above are final and no adjusted-price pass is
        // run.
        if (ticketDiscountAmount <= 0.0) {
            return;
        }

        /**
         * Adjusted Price will be the new price based on the ratio of the subtotal to the original subtotal. Since we
         * are adjusting the price of items in the ticket , the due amount and total amount will be updated based on the
         * adjusted price. As a result, we need to recalculate the total amount, due amount, and tax amount.
         */
        double newServiceCharge = 0;
        double newTaxAmount = 0;
        for (TicketItem ticketItem : ticketItems) {
            if (!ticket.isPriceApplicable(ticketItem)) {
                continue;
            }

            // The item's adjusted price is computed first so that the service charge and adjusted
            // tax read next reflect it.
            TicketItemPriceCalcV1.getInstance().calculateAdjustedPrice(ticketItem);

            newServiceCharge += ticketItem.getServiceCharge();
            newTaxAmount += ticketItem.getAdjustedTax();
        }

        // The service charge summed in the first pass is swapped out of the total for the one
        // summed after price adjustment; tax is not added back here, and the ticket's tax becomes
        // the sum of adjusted item taxes.
        totalAmount = NumberUtil.round(totalAmount.subtract(NumberUtil.convertToBigDecimal(totalServiceCharge))
                .add(NumberUtil.convertToBigDecimal(newServiceCharge)));
        dueAmount = NumberUtil.round(totalAmount.add(gratuityBG).subtract(paidAmountBG));

        dueAmount = calculateToleranceAmount(ticket, dueAmount);

        ticket.setTaxAmount(newTaxAmount);
        ticket.setTotalAmount(totalAmount.doubleValue());
        ticket.setDueAmount(dueAmount.doubleValue());

        // Whatever NumberUtil.isZero treats as zero is stored as exactly 0.0.
        if (NumberUtil.isZero(ticket.getDueAmount())) {
            ticket.setDueAmount(0.0);
        }

        ticket.setServiceCharge(newServiceCharge);
    }

    /**
     * Sums the discount of each coupon on the ticket, records each coupon's own amount on it,
     * calls ticket.buildDiscounts and returns the rounded sum.
     */
    private double calculateTicketDiscount(Ticket ticket, double subtotal, double voidSubtotal,
                                           double itemDiscount) {
        double subtotalAfterItemDiscount = subtotal - itemDiscount;
        double totalTicketDiscount = 0D;

        List<TicketDiscount> ticketCouponAndDiscounts = ticket.getDiscounts();
        if (ticketCouponAndDiscounts != null) {
            for (TicketDiscount ticketDiscount : ticketCouponAndDiscounts) {
                double discountForThisCoupon = 0D;
                Integer discountType = ticketDiscount.getType();

                // Type 2 uses the reprice calculation with the coupon value. Type 3 is value times
                // quantity, so a value of 5 with quantity 2 gives 10. Type 1 and any other type
                // both apply calculateDiscountAmount to the subtotal after item discounts and
                // multiply by quantity.
                if (discountType.intValue() == 2) {
                    discountForThisCoupon = DiscountCalcFactory.getCalc().calculateRepriceDiscount(ticket,
                            ticketDiscount.getValue());
                } else if (discountType.intValue() == 3) {
                    discountForThisCoupon = ticketDiscount.getValue() * ticketDiscount.getCouponQuantity();
                } else if (discountType.intValue() == 1) {
                    // After every discount now fixed discount will be applied on
                    // that subtotal.

                    Double discountAmount = DiscountCalcFactory.getCalc()
                            .calculateDiscountAmount((subtotal - itemDiscount), ticketDiscount);

                    discountForThisCoupon = (discountAmount * ticketDiscount.getCouponQuantity());
                } else {
                    Double discountAmount = DiscountCalcFactory.getCalc()
                            .calculateDiscountAmount(subtotalAfterItemDiscount, ticketDiscount);
                    discountForThisCoupon = (discountAmount * ticketDiscount.getCouponQuantity());
                }

                // The minimum is checked against the subtotal before item discounts; a subtotal of
                // 20 against a minimum of 25 zeroes the coupon whatever type it is.
                if (subtotal < ticketDiscount.getMinimumAmount()) {
                    // make discount zero if subtotal amount is less than the minimum amount
                    discountForThisCoupon = 0D;
                }

                ticketDiscount.setTotalDiscountAmount(discountForThisCoupon);

                totalTicketDiscount += discountForThisCoupon;
            }
        }

        // Runs even when the ticket has no coupon list.
        ticket.buildDiscounts();

        return NumberUtil.round(totalTicketDiscount);
    }

    /**
     * With no coupons, returns the item discounts including voided items, without capping or
     * rounding. Otherwise it adds the ticket discount, caps the sum at a positive subtotal, floors
     * it at zero and rounds. For example, subtotal 30, item discounts 10 and ticket discount 25
     * give 35, which is capped to 30.
     */
    private double calculateTotalDiscountAmount(Ticket ticket, double subtotal, double voidSubtotal,
                                                double ticketDiscountAmount, double itemDiscountAmountWithVoidItems) {

        if (ticket.getDiscounts() == null || ticket.getDiscounts().size() == 0) {
            return itemDiscountAmountWithVoidItems;
        }

        double totalDiscountAmount = 0;
        totalDiscountAmount += itemDiscountAmountWithVoidItems;
        totalDiscountAmount += ticketDiscountAmount;

        if (subtotal > 0 && totalDiscountAmount > subtotal) {
            totalDiscountAmount = subtotal;
        }

        if (ticketDiscountAmount > subtotal) {
            ticketDiscountAmount = subtotal;
        }

        if (totalDiscountAmount < 0.0) {
            totalDiscountAmount = 0;
        }

        return NumberUtil.round(totalDiscountAmount);

    }

    /**
     * Sets an automatic gratuity at the outlet rate on the subtotal less the discount. A gratuity
     * already marked as not auto-calculated is kept as it is. For example, subtotal 50, discount
     * 10 and rate 18 give 7.2. A base of zero or less gives 0.
     */
    public void calculateGratuity(Ticket ticket, double subtotalAmount, double discountAmount) {
        Double gratuityPercentage = ticket.getOutletGratuityRate();
        if (gratuityPercentage <= 0) {
            return;
        }

        Gratuity gratuity = ticket.getGratuity();
        if (gratuity != null && !gratuity.isAutoCalculated()) {
            return;
        }

        // A new gratuity is marked as auto-calculated so that later recalculations keep updating
        // it.
        if (gratuity == null) {
            gratuity = new Gratuity();
            gratuity.setAutoCalculated(true);
            gratuity.setOutletId(DataProvider.get().getCurrentOutletId());
        }

        double gratuityAmount = 0;
        if (gratuityPercentage > 0) {
            gratuityAmount = (subtotalAmount - discountAmount) * (gratuityPercentage / 100);
        }

        if (gratuityAmount > 0) {
            gratuity.setAmount(NumberUtil.round(gratuityAmount));
        } else {
            gratuity.setAmount(0.0);
        }
        ticket.setGratuity(gratuity);
    }

    /**
     * Adjusts the due amount only after some payment exists, and records the difference as the
     * ticket's tolerance amount.
     */
    private BigDecimal calculateToleranceAmount(Ticket ticket, BigDecimal dueAmount) {
        double toleranceAmount = 0D;

        try {
            if (ticket.getPaidAmount() <= 0) {
                return dueAmount;
            }

            final double dueAmountDouble = dueAmount.doubleValue();

            Store store = DataProvider.get().getStore();

            double roundedDueAmount = dueAmountDouble;
            if (store != null) {
                boolean allowPenyRounding = store.isAllowPenyRounding();
                if (allowPenyRounding) {
                    // Rounds to the nearest 0.05; for example, 12.37 becomes 1237 / 5 = 247.4,
                    // which rounds to 247 and gives 12.35, so the tolerance is -0.02.
                    roundedDueAmount = Math.round((dueAmountDouble * 100d) / 5d) * 5d / 100d;
                } else {
                    roundedDueAmount = dueAmountDouble;
                }
            }

            toleranceAmount = roundedDueAmount - dueAmountDouble;

            double toleranceAmountFactor = 0D;

            Currency mainCurrency = CurrencyUtil.getMainCurrency();
            if (mainCurrency != null) {
                toleranceAmountFactor = mainCurrency.getTolerance();
            }

            // A rounded due within the main currency's tolerance is cleared to zero, and the
            // tolerance absorbs it as well. With a factor of 0.10, a due of 0.07 rounds to 0.05,
            // and the tolerance goes from -0.02 to -0.07.
            if (Math.abs(roundedDueAmount) <= toleranceAmountFactor) {
                if (toleranceAmount < 0 || roundedDueAmount > 0) {
                    toleranceAmount += -roundedDueAmount;
                } else {
                    toleranceAmount += roundedDueAmount;
                }
                return BigDecimal.ZERO;
            }

            // Any rounded due at or below 0.05, including negative overpayments, is returned
            // rounded; larger amounts are returned unrounded.
            if (roundedDueAmount == 0d || roundedDueAmount <= .05) {
                return NumberUtil.convertToBigDecimal(roundedDueAmount);
            }

            return dueAmount;
        } finally {
            ticket.setToleranceAmount(toleranceAmount);
        }
    }

    /**
     * Sets the ticket's refund amount to the sum of its non-voided refund transactions.
     */
    public void calculateRefundAmount(Ticket ticket) {
        double refundAmount = 0d;
        double voidAmount = 0;

        Set<PosTransaction> transactions = ticket.getTransactions();
        if (transactions != null) {
            for (PosTransaction t : transactions) {
                if (t instanceof RefundTransaction) {
                    if (!t.isVoided())
                        refundAmount += t.getAmount();
                }
            }
        }

        ticket.setRefundAmount(refundAmount + voidAmount);
    }

    public static TicketPriceCalcV1 getInstance() {
        return instance;
    }

    /**
     * Double-valued wrapper around applyFloridaTaxRule.
     */
    public double applyFloridaTaxRuleV2(Ticket ticket, double subtotal, double totalTaxAmount) {
        return applyFloridaTaxRule(ticket, NumberUtil.convertToBigDecimal(subtotal),
                NumberUtil.convertToBigDecimal(totalTaxAmount)).doubleValue();
    }

    /**
     * Returns the rounded tax, nudged by one cent according to the subtotal's cents when the store
     * enables the rule. A subtotal of 12.08 gives 1208 % 100 = 8.
     */
    public BigDecimal applyFloridaTaxRule(Ticket ticket, BigDecimal subtotal, BigDecimal totalTaxAmount) {
        BigDecimal roundedTax = NumberUtil.round(totalTaxAmount);
        Store store = DataProvider.get().getStore();

        if (store == null || !store.isEnableFloridaTaxRule()) {
            return roundedTax;
        }

        int intValueOfSubtotal = subtotal.multiply(new BigDecimal(100)).intValue();
        intValueOfSubtotal = intValueOfSubtotal % 100;

        // If rounding raised the tax and the cents are 8 or 9, a cent is taken off. If the cents
        // are above 9 and rounding lowered the tax, a cent is added. Cents 0 to 7 keep the plain
        // rounded tax.
        if (roundedTax.compareTo(totalTaxAmount) == 1 && (intValueOfSubtotal == 8 || intValueOfSubtotal == 9)) {
            roundedTax = NumberUtil.round(NumberUtil.round(totalTaxAmount).subtract(new BigDecimal(0.01)));
        } else if (intValueOfSubtotal > 9 && roundedTax.compareTo(totalTaxAmount) == -1) {
            roundedTax = NumberUtil.round(roundedTax.add(new BigDecimal(0.01)));
        }

        return roundedTax;
    }

    @Override
    public TicketDiscount convertToTicketDiscount(Discount discount, Ticket ticket) {
        return null;
    }

    @Override
    public TicketDiscount buildLoyaltyDiscount(Ticket ticket) {
        return null;
    }

    @Override
    public double calculateDiscountFromType(Ticket ticket, TicketDiscount coupon, double subtotal) {
        return 0;
    }

    @Override
    public void voidItem(Ticket ticket, TicketItem ticketItem, String voidReason, boolean itemWasted,
                         double quantity) {
        // Voiding, and the void and merge methods below, are all handled by TicketPriceCalcV2's
        // shared instance.
        TicketPriceCalcV2.getInstance().voidItem(ticket, ticketItem, voidReason, itemWasted, quantity);
    }

    public void voidReturnedItem(TicketItem voidTicketItem, String voidReason, boolean itemWasted) {
        TicketPriceCalcV2.getInstance().voidReturnedItem(voidTicketItem, voidReason, itemWasted);
    }

    public TicketItem undoVoidItem(Ticket ticket, TicketItem voidedTicketItem) {
        return TicketPriceCalcV2.getInstance().undoVoidItem(ticket, voidedTicketItem);
    }

    @Override
    public void mergeTicket(Ticket currentTicket, Ticket localTicket) {
        TicketPriceCalcV2.getInstance().mergeTicket(currentTicket, localTicket);
    }

}
