/*
 * Computes discount amounts for ticket items and whole tickets, in double and BigDecimal forms,
 * and writes the item results back onto the discount object. calculateDiscount takes the raw
 * amount from calculateDiscountAmount, scales it by coupon quantity, caps it at the subtotal and
 * stores it. getMaxDiscount for items then compares those stored amounts, so calculateDiscount
 * must run first. The ticket overload of getMaxDiscount recomputes each amount instead. The class
 * keeps no per-call state and is shared through getInstance.
 */
package com.pelbeno.pos.pricecalc;

import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketDiscount;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.util.pricecalc.DiscountCalculator;
import com.floreantpos.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Amount calculation for menu item, its modifiers, and ticket total.
 */

public class DiscountCalc implements DiscountCalculator {
    

    /**
     * Created eagerly when the class loads and returned by getInstance.
     */
    private static DiscountCalc instance = new DiscountCalc();
    
    public double calculateDiscount(TicketItemDiscount ticketItemDiscount, double subtotalAmount) {
        return calculateDiscount(ticketItemDiscount, subtotalAmount, false);
    }

    /**
     * When a minimum amount above 1 is set, the whole number of minimum-sized groups is computed.
     * Fewer than one group turns coupon quantity to 0, which zeroes the discount. For example,
     * minimum 3 and item quantity 2 give floor(0.67) = 0, while quantity 7 gives 2 and leaves
     * coupon quantity unchanged.
     */
    public double calculateDiscount(TicketItemDiscount ticketItemDiscount, double subtotalAmount, boolean preservePreviousAmount) {
        double quantity = 1.0;

        double couponQuantity = ticketItemDiscount.getCouponQuantity();
        if (ticketItemDiscount.getMinimumAmount() > 1) {
            quantity = Math.abs(Math.floor(ticketItemDiscount.getTicketItem().getQuantity().doubleValue() / ticketItemDiscount.getMinimumAmount().doubleValue()));
            if (quantity < 1.0) {
                couponQuantity = quantity;
            }
        }

        //round discount amount
        double discountAmount = NumberUtil.round(calculateDiscountAmount(ticketItemDiscount, subtotalAmount).doubleValue()) * couponQuantity;
        // The cap compares against the absolute subtotal but assigns the signed subtotal, so
        // subtotal -10 with discount 15 yields -10.
        if (discountAmount > 0 && discountAmount > Math.abs(subtotalAmount)) {
            discountAmount = subtotalAmount;
        }
        // Accumulating mode adds onto the existing amount (5 plus 2 stores 7) and leaves
        // amountWithoutModifiers alone. Otherwise both fields are overwritten.
        if (preservePreviousAmount) {
            ticketItemDiscount.setAmount(NumberUtil.round(ticketItemDiscount.getAmount() + discountAmount));
        }
        else {
            ticketItemDiscount.setAmountWithoutModifiers(NumberUtil.round(discountAmount));
            ticketItemDiscount.setAmount(NumberUtil.round(discountAmount));
        }
        return discountAmount;
    }

    /**
     * Unlike the double version, the group ratio here is not floored: 2 items with minimum 3 give
     * 0.6667. Coupon quantity 1 then drops to 0.6667 because it is not below the ratio. The cap
     * uses the signed subtotal, nothing is rounded, and only amount is set.
     */
    @Deprecated
    public BigDecimal calculateDiscount(TicketItemDiscount ticketItemDiscount, BigDecimal subtotalAmount) {
        BigDecimal quantity = NumberUtil.convertToBigDecimal("1");

        BigDecimal couponQuantity = NumberUtil.convertToBigDecimal(ticketItemDiscount.getCouponQuantity().doubleValue());
        BigDecimal minAmount = NumberUtil.convertToBigDecimal(ticketItemDiscount.getMinimumAmount().doubleValue());

        if (minAmount.compareTo(BigDecimal.ONE) > 0) {
            quantity = NumberUtil.convertToBigDecimal(ticketItemDiscount.getTicketItem().getQuantity().doubleValue()).divide(minAmount, 4, RoundingMode.HALF_DOWN);
            if (couponQuantity.compareTo(quantity) >= 0) {
                couponQuantity = quantity;
            }
        }

        BigDecimal discountAmount = calculateDiscountAmount(ticketItemDiscount, subtotalAmount).multiply(couponQuantity);
        if (discountAmount.compareTo(BigDecimal.ZERO) > 0 && discountAmount.compareTo(subtotalAmount) > 0) {
            discountAmount = subtotalAmount;
        }
        ticketItemDiscount.setAmount(discountAmount.doubleValue());
        return discountAmount;
    }

    /**
     * Returns the percent reduction from current to expected, e.g. expected 80 and current 100
     * give 20. A current total of 0 gives a non-finite double.
     */
    public double calculatePercentageForTotal(Double expectedTotal, Double currentTotal) {
        double percentage = (expectedTotal / currentTotal) * 100.0;
        percentage = 100 - percentage;
        return percentage;
    }

    /**
     * Subtotal 50 with discount 10 gives ratio 0.8, then 80, then a 20 percent discount.
     */
    public Double calculateDiscountPercentageFromAmount(Double subtotalAmount, Double discountAmount) {
        double ratio = (subtotalAmount - discountAmount) / subtotalAmount;
        double percentOfTotal = ratio * 100;
        return 100 - percentOfTotal;
    }
    
    /**
     * Type 2 returns the value untouched, whatever the quantity. Type 0 acts as a fixed amount and
     * type 1 as a percent of a per-unit price rounded before use.
     */
    public Double calculateDiscountAmount(TicketItemDiscount ticketItemDiscount, double subtotalAmount) {
        TicketItem ticketItem = ticketItemDiscount.getTicketItem();
        if (ticketItemDiscount.getType() == 2) {
            return ticketItemDiscount.getValue();
        }
        
        double itemCount = ticketItem.getQuantity();
        double unitAmount = NumberUtil.round(subtotalAmount / itemCount);
        
        if (ticketItemDiscount.getMinimumAmount() > 1) {
            double minQuantity = ticketItemDiscount.getMinimumAmount();
            
            switch (ticketItemDiscount.getType()) {
                case 0:
                    // Each full group earns the value once: quantity 7, minimum 3 and value 5 give
                    // 2 groups, so 10.
                    double groupCount = Math.floor(itemCount / minQuantity);
                    return groupCount * ticketItemDiscount.getValue();
                    
                case 1:
                    
                    boolean applyIfDivisible = ticketItemDiscount.isApplyIfDivisible();
                    // Only items inside full groups are discounted: unit 10, value 20, quantity 7
                    // and minimum 3 give 2 * 2 * 3 = 12. Without this flag all 7 items get 2 off,
                    // giving 14.
                    if (applyIfDivisible) {
                        double completeGroupCount = Math.floor(itemCount / minQuantity);
                        double eachItemAmount = (unitAmount * ticketItemDiscount.getValue()) / 100.0;
                        return (completeGroupCount * eachItemAmount) * minQuantity;
                    }
                    return (NumberUtil.round(unitAmount * ticketItemDiscount.getValue()/ 100.0)) * itemCount;
                    
                default:
                    break;
            }
        }

        // Reached with no minimum rule, or when a minimum is set but the type is neither 0 nor 1.
        switch (ticketItemDiscount.getType()) {
            case 1:
                return (NumberUtil.round(unitAmount * ticketItemDiscount.getValue()/ 100.0)) * itemCount;
                
            case 0:
                return ticketItemDiscount.getValue();

            default:
                // Any other type code gives no discount.
                return 0.0;
        }
    }

    /**
     * The percent is truncated to 4 decimals and groups are not floored to whole numbers. Quantity
     * 7 with minimum 3 counts 2.3333 groups.
     */
    public BigDecimal calculateDiscountAmount(TicketItemDiscount ticketItemDiscount, BigDecimal subtotalAmount) {
        TicketItem ticketItem = ticketItemDiscount.getTicketItem();
        BigDecimal discountValue = NumberUtil.convertToBigDecimal(ticketItemDiscount.getValue().doubleValue());
        BigDecimal percentage = discountValue.divide(NumberUtil.convertToBigDecimal("100.0"), 4, RoundingMode.FLOOR);

        if (ticketItemDiscount.getType() == 2) {
            return discountValue;
        }

        if (ticketItemDiscount.getMinimumAmount() > 1) {
            BigDecimal minQuantity = NumberUtil.convertToBigDecimal(ticketItemDiscount.getMinimumAmount().doubleValue());
            BigDecimal itemCount = NumberUtil.convertToBigDecimal(ticketItem.getQuantity().doubleValue());
            switch (ticketItemDiscount.getType()) {
                case 0:
                    BigDecimal groupCount = itemCount.divide(minQuantity, 4, RoundingMode.FLOOR);
                    return groupCount.multiply(discountValue);

                case 1:
                    BigDecimal itemCountDivideQuantity = itemCount.divide(minQuantity, 4, RoundingMode.FLOOR);
                    BigDecimal subtotalDivideItemCount = subtotalAmount.divide(itemCount, 4, RoundingMode.FLOOR);
                    return itemCountDivideQuantity.multiply(subtotalDivideItemCount).multiply(percentage);
                default:
                    break;
            }
        }

        switch (ticketItemDiscount.getType()) {
            case 1:
                // Applied to the whole subtotal, with no per-unit rounding as in the double
                // version.
                return subtotalAmount.multiply(percentage);

            case 0:
                return discountValue;

            default:
                return new BigDecimal("0");
        }
    }

    /**
     * Ticket-level amount: type 1 multiplies the percent by coupon quantity and caps at the
     * subtotal. For example, subtotal 40, value 10 and coupon 2 give 20 percent, so 8. Type 2
     * gives nothing on a zero subtotal, and other codes take a plain percent without coupon
     * quantity.
     */
    @Override
    public Double calculateDiscountAmount(double ticketSubTotal, TicketDiscount discount) {
        double discountAmount = 0;
        switch (discount.getType()) {
            case 0:
                return discount.getValue();

            case 1:
                double multiplier = discount.getValue() * discount.getCouponQuantity();
                discountAmount = ticketSubTotal * (multiplier / 100.0);
                if(discountAmount > ticketSubTotal) {
                    return ticketSubTotal;
                }
                return discountAmount;
                
            case 2:
                return ticketSubTotal == 0 ? 0D : discount.getValue();

            default:
                discountAmount = ticketSubTotal * discount.getValue() / 100.0;
        }

        return discountAmount;
    }
    
    /**
     * Compares the amount already stored on each discount, so results reflect the last
     * calculateDiscount call. A null or empty list gives null.
     */
    public TicketItemDiscount getMaxDiscount(List<TicketItemDiscount> discounts) {
        if (discounts == null || discounts.isEmpty()) {
            return null;
        }
        
        TicketItemDiscount maxDiscount = Collections.max(discounts, new Comparator<TicketItemDiscount>() {
            
            @Override
            public int compare(TicketItemDiscount o1, TicketItemDiscount o2) {
                return Double.compare(o1.getAmount(), o2.getAmount());
            }
        });
        
        return maxDiscount;
    }
    
    /**
     * Each comparison recomputes both amounts against price, so no stored state is needed.
     */
    public TicketDiscount getMaxDiscount(List<TicketDiscount> discounts, double price) {
        if (discounts == null || discounts.isEmpty()) {
            return null;
        }
        
        TicketDiscount maxDiscount = Collections.max(discounts, new Comparator<TicketDiscount>() {
            
            @Override
            public int compare(TicketDiscount o1, TicketDiscount o2) {
                return Double.compare(calculateDiscountAmount(price, o1), calculateDiscountAmount(price, o2));
            }
        });
        
        return maxDiscount;
    }
    
    /**
     * Does not divide by 100, so percentage must already be a fraction, e.g. 0.15 for 15 percent.
     */
    public Double calculatePercentDiscount(double amount, double percentage) {
        return amount * percentage;
    }

    /**
     * Finds the ticket discount that brings the total to repriceValue. Tax shrinks in proportion:
     * total 110, tax 10 and reprice 88 give tax 8. With subtotal 100 and no item discounts, the
     * discount is 100 - (88 - 8) = 20. The zero-total check comes before the division.
     */
    @Override
    public Double calculateRepriceDiscount(Ticket ticket, Double repriceValue) {
        Double ticketTotalAmount = ticket.getTotalAmount();
        Double ticketTaxAmount = ticket.getTaxAmount();
        if (ticketTotalAmount == 0){
            return 0d;
        }
        double repricedTaxAmount = (repriceValue * ticketTaxAmount) / ticketTotalAmount;
        // With tax included in prices, no tax is set aside, so the full reprice value is taken
        // from the subtotal.
        if(ticket.isTaxIncluded()) {
            repricedTaxAmount = 0.0;
        }
        Double discountValue = (ticket.getSubtotalAmount() - ticket.getItemDiscountAmount() - (repriceValue - repricedTaxAmount));


        return discountValue;
    }

    public static DiscountCalc getInstance() {
        return instance;
    }
}
