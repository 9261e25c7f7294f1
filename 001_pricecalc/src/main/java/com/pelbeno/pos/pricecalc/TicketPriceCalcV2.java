/*
 * Works out a ticket's money figures from its items and transactions: subtotal, item and ticket
 * discounts, service charge, tax, total, paid, refunded and due amounts, plus the split of
 * referrer commission. calculatePrice prices each non-voided item, sums the results, applies
 * ticket discounts to the discountable base, reads payments, and applies the due tolerance. When a
 * ticket discount exists, calculateAdjustedPriceV2 has each item take its share, spreads rounding
 * cents over the items, and repeats the totals. Both paths end in calculateReferrerCommission. The
 * other public methods void or restore items, merge a second copy of a ticket into this one, and
 * build TicketDiscount objects.
 */
package com.pelbeno.pos.pricecalc;

import com.floreantpos.PosException;
import com.floreantpos.PosLog;
import com.floreantpos.model.Agent;
import com.floreantpos.model.AgentTypeEnum;
import com.floreantpos.model.Customer;
import com.floreantpos.model.Discount;
import com.floreantpos.model.PosTransaction;
import com.floreantpos.model.RefundTransaction;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketDiscount;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.TicketItemModifier;
import com.floreantpos.model.TicketType;
import com.floreantpos.model.TransactionType;
import com.floreantpos.model.dao.CustomerDAO;
import com.floreantpos.model.dao.StoreDAO;
import com.floreantpos.model.util.ReferralCommissionType;
import com.floreantpos.model.util.ServiceChargeType;
import com.floreantpos.model.util.pricecalc.DiscountCalcFactory;
import com.floreantpos.model.util.pricecalc.TicketCalc;
import com.floreantpos.util.NumberUtil;
import com.floreantpos.util.POSUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no per-ticket state: every result is written onto the Ticket, its items and its discounts,
 * so one shared instance can serve all tickets.
 */
public class TicketPriceCalcV2 implements TicketCalc {

	/**
	 * Created eagerly and handed out by getInstance.
	 */
	private static TicketPriceCalcV2 instance = new TicketPriceCalcV2();

	/**
	 * Recomputes every stored amount on the ticket and its items. A null item list returns at once
	 * and leaves the ticket unchanged.
	 */
	public void calculatePrice(Ticket ticket) {
		List<TicketItem> ticketItems = ticket.getTicketItems();
		if (ticketItems == null) {
			return;
		}

		// Tickets marked not to be priced keep their item sums and totals. Only the ticket-level
		// discounts are recomputed, against the subtotal already stored on the ticket.
		if (!ticket.isShouldCalculatePrice()) {
			ticket.setDiscountAmount(NumberUtil.round(calculateTicketDiscountV2(ticket, ticket.getSubtotalAmount())));
			return;
		}

		double ticketDiscountAmount = 0;
		double ticketDiscountAmountWithoutReturnedItems = 0;
		double itemDiscountAmount = 0;
		double subtotal = 0;
		double ticketDiscountableSubtotal = 0;
		double ticketDiscountableSubtotalWithoutReturnedItems = 0;
		double totalDiscount = 0;
		double serviceCharge = 0;
		double itemServiceCharge = 0;
		double taxAmount = 0;
		double taxExemptAmount = 0;
		double labDoctorFee = 0;
		double itemsReferrerFeeOnReport = 0;
		double subtotalWithoutReturnedItems = 0;
		double itemDiscountWithoutReturnedItems = 0;

		// The back-reference is set before the voided check, so voided items also point at this
		// ticket even though they add nothing to the sums.
		for (TicketItem ticketItem : ticketItems) {
			ticketItem.setTicket(ticket);
			if (ticketItem.isVoided()) {
				continue;
			}

			// The item computes its own subtotal, discount, tax and fees first, so the getters
			// below read fresh values.
			ticketItem.calculatePrice();

			subtotal += ticketItem.getSubtotalAmount();
			itemDiscountAmount += ticketItem.getDiscountAmount();
			itemServiceCharge += ticketItem.getServiceCharge();
			taxAmount += ticketItem.getTaxAmount();
			labDoctorFee += ticketItem.getLabDoctorFeeIncludingComboItem();
			itemsReferrerFeeOnReport += ticketItem.getReferrerFeeOnReport();
			taxExemptAmount += ticketItem.getTaxExemptAmount();

			// Only items flagged for ticket discount form the base that ticket-level discounts are
			// applied to.
			if (ticketItem.isTicketDiscountApplicable()) {
				ticketDiscountableSubtotal += ticketItem.getDiscountableSubtotal();
			}

			// A second set of sums leaves out returned items. calculateAdjustedPriceV2 and
			// getDiscountPercentageRate read these back from the ticket.
			if (!ticketItem.isItemReturned()) {
				subtotalWithoutReturnedItems += ticketItem.getSubtotalAmount();
				itemDiscountWithoutReturnedItems += ticketItem.getDiscountAmount();

				if (ticketItem.isTicketDiscountApplicable()) {
					ticketDiscountableSubtotalWithoutReturnedItems += ticketItem.getDiscountableSubtotal();
				}
			}
		}

		subtotal = NumberUtil.round(subtotal);
		itemDiscountAmount = NumberUtil.round(itemDiscountAmount);
		ticket.setItemDiscountAmount(itemDiscountAmount);
		ticket.setLabDoctorFee(NumberUtil.round(labDoctorFee));
		// Stored now because calculateAdjustedPriceV2, which runs later in this call, reads both
		// values from the ticket.
		ticket.putSubtotalWithoutReturnedItems(NumberUtil.round(subtotalWithoutReturnedItems));
		ticket.putItemDiscountWithoutReturnedItems(NumberUtil.round(itemDiscountWithoutReturnedItems));
		// Only a fixed-amount charge comes from the ticket level; it is added to the sum of the
		// item charges.
		double ticketServiceCharge = calculateTicketServiceCharge(ticket);
		serviceCharge = NumberUtil.round(itemServiceCharge + ticketServiceCharge);
		taxAmount = NumberUtil.round(taxAmount);

		// The base is the discountable subtotal minus the item discounts of every item. For
		// example, 100 discountable with 10 of item discounts gives a base of 90. Each call writes
		// totals onto every TicketDiscount, so the second call, which leaves out returned items,
		// decides the values those objects keep.
		ticketDiscountAmount = NumberUtil
				.round(calculateTicketDiscountV2(ticket, (ticketDiscountableSubtotal - itemDiscountAmount)));
		ticketDiscountAmountWithoutReturnedItems = NumberUtil
				.round(calculateTicketDiscountV2(ticket, (ticketDiscountableSubtotalWithoutReturnedItems - itemDiscountWithoutReturnedItems)));

		// get total discount amount
		totalDiscount = NumberUtil.round(ticketDiscountAmount + itemDiscountAmount);

		double deliveryChargeAmount = ticket.getDeliveryCharge();

		double feeAmount = ticket.getFeeAmount();
		double totalAmount = 0;
		// With tax included, the tax is already inside the subtotal and is not added again.
		// Example: subtotal 100, discount 10, tax 5, service 2, delivery 3, fee 0 gives 100 when
		// tax is excluded and 95 when it is included.
		if (ticket.isTaxIncluded()) {
			totalAmount = NumberUtil.round(subtotal - totalDiscount + serviceCharge + deliveryChargeAmount + feeAmount);
		} else {
			totalAmount = NumberUtil.round(subtotal - totalDiscount + taxAmount + serviceCharge + deliveryChargeAmount + feeAmount);
		}
		// Paid and refund amounts are rebuilt from the transactions before due is derived, so due
		// never uses stale payment figures.
		calculatePaidAmount(ticket);
		// Refunds raise the due again. A total of 50, paid 50 and refunded 10 leaves 10 due.
		double dueAmount = NumberUtil.round(totalAmount - ticket.getPaidAmount() + ticket.getRefundAmount());
		double roundedAmount = ticket.getRoundedAmount();
		// The rounding amount is added before the tolerance check, so a small remainder left by
		// rounding can be cleared to zero.
		dueAmount = NumberUtil.round(calculateDueAfterTolerance(ticket, dueAmount + roundedAmount));

		totalAmount = NumberUtil.round(totalAmount);

		// A value NumberUtil treats as zero is stored as an exact 0.
		if (NumberUtil.isZero(dueAmount)) {
			dueAmount = 0;
		}

		// Runs with the undiscounted subtotal and total discount of this pass. The paid amount and
		// lab doctor fee it reads have already been set above.
		calculateReferrerCommission(ticket, subtotal, totalDiscount, itemsReferrerFeeOnReport);

		ticket.setSubtotalAmount(subtotal);
		ticket.setDiscountAmount(totalDiscount);
		ticket.setServiceCharge(serviceCharge);
		ticket.setTicketServiceCharge(ticketServiceCharge);
		ticket.setDeliveryCharge(deliveryChargeAmount);
		ticket.setTaxAmount(taxAmount);
		ticket.setTotalAmount(totalAmount);
		ticket.setDueAmount(dueAmount);
		ticket.setItemDiscountAmount(itemDiscountAmount);
		ticket.setTicketDiscountAmount(ticketDiscountAmount);
		ticket.setTicketDiscountAmountWithoutReturnedItems(NumberUtil.round(ticketDiscountAmountWithoutReturnedItems));
		// The stream does not skip voided items, so the ticket takes the latest delivery date over
		// all items. If no item has a date, the ticket's existing date stays.
		if (!ticketItems.isEmpty()) {
			Date maxDate = ticketItems.stream()
					.filter(ticketItem -> ticketItem.getDeliveryDate() != null)
					.map(TicketItem::getDeliveryDate)
					.max(Date::compareTo)
					.orElse(null);
			if (maxDate != null) {
				ticket.setDeliveryDate(maxDate);
			}
		}

		// Stored as text from the unrounded sum of the item exempt amounts.
		ticket.addProperty("tax.exempt.amount", String.valueOf(taxExemptAmount));

		// Without a positive ticket discount, the item figures computed above stand, and the
		// ticket-level discount is not shared out to the items.
		if (ticketDiscountAmount <= 0) {
			return;
		}
		calculateAdjustedPriceV2(ticket);
	}

	/**
	 * Splits the net sale into referrer commission on report, commission on net sales, the payable
	 * referrer amount and the office share. Pharma tickets return at once and keep whatever
	 * referrer values they already hold.
	 */
	private void calculateReferrerCommission(Ticket ticket, double subtotal, double totalDiscount, double commissionOnItems) {
		if (TicketType.PHARMA == ticket.getTicketType()) {
			return;
		}

		double subtotalAfterDiscount = subtotal - totalDiscount;
		// The received amount is capped at the net sale, so an overpayment cannot raise the
		// payable commission.
		Double receivedAmount = ticket.getPaidAmount();
		if (receivedAmount > subtotalAfterDiscount) {
			receivedAmount = subtotalAfterDiscount;
		}

		// This amount is the net sale minus commission on report and lab doctor fee. Net 1000,
		// on-report 150 and fee 200 give 650, which the fixed-amount commission is measured
		// against.
		double nonReferralAmountWithoutLDF = NumberUtil
				.round(subtotalAfterDiscount - commissionOnItems - ticket.getLabDoctorFee().doubleValue());

		String ticketId = StringUtils.isBlank(ticket.getId()) ? "New ticket" : ticket.getId();
		PosLog.debug(getClass(), (String.format("Non referral amount for ticket %s: %s", ticketId,
				nonReferralAmountWithoutLDF)));

		// Starts as the item on-report sum. It drops to zero only when the referrer loads as an
		// Agent of type B2B; a blank id or any other referrer keeps it.
		double referralCommission = commissionOnItems;

		String referrerId = ticket.getReferrerId();
		if (StringUtils.isNotBlank(referrerId)) {
			Customer referrer = CustomerDAO.getInstance().get(referrerId);
			if (referrer instanceof Agent) {
				AgentTypeEnum agentType = AgentTypeEnum.fromString(referrer.getAgentType());
				if (AgentTypeEnum.B2B == agentType) {
					referralCommission = 0;
				}
			}

		}

		PosLog.debug(getClass(), (String.format("Expected referral commission for ticket %s: %s", ticketId,
				referralCommission)));

		double netSalesCommissionRate = NumberUtil.parseDouble(ticket.getRfRateOnNetSales());
		double commissionOnNetSales = 0;
		ReferralCommissionType netSalesChargeType = ReferralCommissionType.fromName(ticket.getRfOnNetSalesType());

		PosLog.debug(getClass(), (String.format("Referrer Rate for ticket %s: %s and charge type %s", ticketId,
				netSalesCommissionRate, netSalesChargeType.getDisplayString())));

		// The percentage type is computed item by item from each item's net sales. The fixed type
		// applies only while the non-referral amount is positive; otherwise it is zero.
		if (ReferralCommissionType.PERCENTAGE == netSalesChargeType) {
			commissionOnNetSales = calculateRFOnNetSalesAmountForPercentage(ticket, nonReferralAmountWithoutLDF,
					netSalesCommissionRate);
		} else if (nonReferralAmountWithoutLDF > 0)
			commissionOnNetSales = calculateRfOnNetSalesForFixedAmount(ticket, nonReferralAmountWithoutLDF,
					netSalesCommissionRate);
		else
			commissionOnNetSales = 0;

		PosLog.debug(getClass(), (String.format("RF commission on net sales for ticket %s: %s", ticketId,
				commissionOnNetSales)));

		ticket.setReferrerFeeOnReport(NumberUtil.round(referralCommission));
		ticket.setReferrerFeeOnNetSales(NumberUtil.round(commissionOnNetSales));

		// The office keeps the net sale minus all commission. Anything received above that is
		// payable to the referrer. With net 1000 and commission 200 the office amount is 800:
		// receiving 900 makes 100 payable, and receiving 700 makes nothing payable.
		double totalRFCommission = NumberUtil.round(referralCommission + commissionOnNetSales);
		double officeAmount = NumberUtil.round(subtotalAfterDiscount - totalRFCommission);
		double payableRFAmount = 0;
		if (receivedAmount > officeAmount) {
			payableRFAmount = receivedAmount - Math.abs(officeAmount);
		}
		ticket.setRfPayableAmount(payableRFAmount);

		// With 900 received, a fee of 200 and 100 payable, the office has received 600. A negative
		// result is stored as 0.
		double officeReceived = receivedAmount - ticket.getLabDoctorFee() - payableRFAmount;

		if (officeReceived < 0) {
			officeReceived = 0;
		}
		ticket.putOfficeReceived(officeReceived);

		// A recomputed total that differs from the stored one marks the fee unpaid again. An
		// unchanged total keeps the existing paid flag.
		if (!NumberUtil.isZero(ticket.getTotalReferrerFee() - totalRFCommission)) {
			ticket.setReferrerFeePaid(false);
		}

		ticket.setTotalReferrerFee(totalRFCommission);
		PosLog.debug(Ticket.class, (String.format("Ticket %s: RFOnReport : %s, RFOnNetSales : %s, totalRFComm : %s ",
				ticketId, ticket.getReferrerFeeOnReport(),
				ticket.getReferrerFeeOnNetSales(), totalRFCommission)));
	}

	/**
	 * Must run after calculatePrice in the same call, because it reads the without-returned-items
	 * values that calculatePrice stored on the ticket.
	 */
	private void calculateAdjustedPriceV2(Ticket ticket) {
		double subtotalAfterDiscount = 0;
		double serviceCharge = 0;
		double itemServiceCharge = 0;
		double taxAmount = 0;
		double taxExemptAmount = 0;
		double discountAmount = 0;
		double discountAmountWithoutReturnedItems = 0;
		double itemsReferrerFeeOnReport = 0;
		double labDoctorFee = 0;

		List<TicketItem> ticketItems = ticket.getTicketItems();
		Iterator<TicketItem> iterator = ticketItems.iterator();
		while (iterator.hasNext()) {
			TicketItem ticketItem = iterator.next();
			ticketItem.setTicket(ticket);

			if (ticketItem.isVoided()) {
				continue;
			}

			// Sets the item's adjusted subtotal, discount and tax, which now include its share of
			// the ticket discount.
			TicketItemPriceCalcV2.getInstance().calculateAdjustedPrice(ticketItem);

			subtotalAfterDiscount += ticketItem.getAdjustedSubtotal();
			discountAmount += ticketItem.getAdjustedDiscount();
			if (!ticketItem.isItemReturned()) {
				discountAmountWithoutReturnedItems += ticketItem.getAdjustedDiscount();
			}
			itemServiceCharge += ticketItem.getServiceCharge();
			taxAmount += ticketItem.getAdjustedTax();
			taxExemptAmount += ticketItem.getTaxExemptAmount();
			itemsReferrerFeeOnReport += NumberUtil.round(ticketItem.getReferrerFeeOnReport().doubleValue());
			labDoctorFee += ticketItem.getLabDoctorFeeIncludingComboItem();
		}

		// calculate adjustable discount amount for ticket
		double adjustableAmount = NumberUtil
				.round(ticket.getTicketDiscountAmountWithoutReturnedItems() + ticket.getItemDiscountWithoutReturnedItems()
						- discountAmountWithoutReturnedItems);

		if (!NumberUtil.isZero(adjustableAmount)) {
			PosLog.debug(Ticket.class, "Adjustable discount amount: " + adjustableAmount);
			// the difference is spread over the items one cent at a time
			int totalAdjustable = (int) Math.round(Math.abs(adjustableAmount * 100));

			List<TicketItem> adjustedTicketItems = ticket.getTicketItems();

			// A negative gap means the items together carry more discount than the target, so
			// cents are taken away instead of added.
			boolean isNegative = adjustableAmount < 0;
			int adjustedAmount = 0;

			// Each outer pass walks the items in list order and gives one cent to every item whose
			// adjusted discount is nonzero, stopping once the count is reached. For 5 cents over
			// two eligible items, the first gets 3 and the second gets 2. If no item has a nonzero
			// adjusted discount, the loops end without placing any cent.
			for (int i = 0; i < totalAdjustable; i++) {
				if (adjustedAmount != totalAdjustable) {
					for (int j = 0; j < adjustedTicketItems.size(); j++) {
						if (adjustedAmount != totalAdjustable) {
							TicketItem ticketItem = adjustedTicketItems.get(j);

							// only items that carry an adjusted discount are adjusted
							double adjustedDiscount = ticketItem.getAdjustedDiscount();
							// Only a nonzero adjusted discount selects an item; the voided and
							// returned flags are not checked here.
							if (adjustedDiscount != 0) {
								double adjAmount = 0.01;
								if (isNegative) {
									adjAmount = -0.01;
								}
								PosLog.debug(Ticket.class, "Item name: " + ticketItem.getName()
										+ ",Before adjusted discount: " + adjustedDiscount);
								adjustedDiscount = NumberUtil.round(adjustedDiscount + adjAmount);

								ticketItem.setAdjustedDiscount(adjustedDiscount);

								// The subtotals move opposite to the discount, so for each item
								// the adjusted subtotal plus the adjusted discount stays the same.
								ticketItem.setAdjustedSubtotal(NumberUtil.round(ticketItem.getAdjustedSubtotal().doubleValue()) - adjAmount);
								ticketItem.setAdjustedTotal(NumberUtil.round(ticketItem.getAdjustedTotal()) - adjAmount);
								subtotalAfterDiscount = NumberUtil.round(subtotalAfterDiscount) - adjAmount;
								ticketItem.setAdjustedDiscountWithoutModifiers(
										NumberUtil.round(ticketItem.getAdjustedDiscountWithoutModifiers().doubleValue()) + adjAmount);
								ticketItem.setAdjustedSubtotalWithoutModifiers(
										NumberUtil.round(ticketItem.getAdjustedSubtotalWithoutModifiers().doubleValue()) - adjAmount);

								discountAmount = NumberUtil.round(discountAmount + adjAmount);

								adjustedAmount++;
							}
						}
					}
				}
			}
			// After the cents move, on-report commission is recomputed for every applicable item,
			// voided ones included. Only non-voided items are added back into the sum.
			itemsReferrerFeeOnReport = 0;
			for (TicketItem ticketItem : ticketItems) {
				if (ticketItem.isRFCalculationApplicable()) {
					ticketItem.setReferrerFeeOnReport(TicketItemPriceCalcV2.getInstance().calculateCommissionOnReport(ticketItem));
				}

				if (ticketItem.isVoided()) {
					continue;
				}

				itemsReferrerFeeOnReport += NumberUtil.round(ticketItem.getReferrerFeeOnReport());

			}
		}

		// The adjusted subtotal already has the discount taken off, so the total formulas below do
		// not subtract the discount again.
		subtotalAfterDiscount = NumberUtil.round(subtotalAfterDiscount);
		discountAmount = NumberUtil.round(discountAmount);
		itemServiceCharge = NumberUtil.round(itemServiceCharge);
		double ticketServiceCharge = calculateTicketServiceCharge(ticket);
		serviceCharge = NumberUtil.round(itemServiceCharge + ticketServiceCharge);
		taxAmount = NumberUtil.round(taxAmount);

		double deliveryChargeAmount = ticket.getDeliveryCharge();

		double feeAmount = ticket.getFeeAmount();
		double totalAmount = 0;

		if (ticket.isTaxIncluded()) {
			totalAmount = NumberUtil.round(subtotalAfterDiscount + serviceCharge + deliveryChargeAmount + feeAmount);
		} else {
			totalAmount = NumberUtil.round(subtotalAfterDiscount + taxAmount + serviceCharge + deliveryChargeAmount + feeAmount);
		}

		// Uses the paid and refund amounts that calculatePaidAmount set earlier in calculatePrice;
		// they are not read again here.
		double dueAmount = NumberUtil.round(totalAmount - ticket.getPaidAmount() + ticket.getRefundAmount());
		double roundedAmount = ticket.getRoundedAmount();
		dueAmount = NumberUtil.round(calculateDueAfterTolerance(ticket, dueAmount + roundedAmount));

		totalAmount = NumberUtil.round(totalAmount);

		if (NumberUtil.isZero(dueAmount)) {
			dueAmount = 0;
		}

		// The ticket subtotal is left as calculatePrice set it. The discount becomes the sum of
		// the adjusted item discounts, cent corrections included.
		ticket.setDiscountAmount(discountAmount);
		ticket.setServiceCharge(serviceCharge);
		ticket.setTicketServiceCharge(ticketServiceCharge);
		ticket.setDeliveryCharge(deliveryChargeAmount);
		ticket.setTaxAmount(taxAmount);
		ticket.setTotalAmount(totalAmount);
		ticket.setDueAmount(dueAmount);
		ticket.setLabDoctorFee(NumberUtil.round(labDoctorFee));

		ticket.addProperty("tax.exempt.amount", String.valueOf(taxExemptAmount));

		// A discount of 0.0 is passed because the subtotal is already net. This call overwrites
		// the commission values written during calculatePrice.
		calculateReferrerCommission(ticket, subtotalAfterDiscount, 0.0, itemsReferrerFeeOnReport);
	}

	/**
	 * Unpaid tickets keep their due. On a ticket with a payment, a due whose absolute value is
	 * within the tolerance factor becomes 0. The finally block writes the tolerance amount on
	 * every path, and that amount is 0 unless the due was cleared. With a tolerance of 0.05, a due
	 * of 0.03 returns 0 and stores -0.03.
	 */
	private double calculateDueAfterTolerance(Ticket ticket, double dueAmount) {
		double toleranceAmount = 0;
		try {
			double paidAmount = ticket.getPaidAmount();
			if (paidAmount <= 0) {
				return dueAmount;
			}

			boolean shouldIgnoreDueAmount = Math.abs(dueAmount) <= ticket.getToleranceFactor();
			if (!shouldIgnoreDueAmount) {
				return dueAmount;
			}

			if (toleranceAmount < 0) {
				toleranceAmount = dueAmount;
			} else {
				toleranceAmount = -1 * dueAmount;
			}
			return 0.0;
		} finally {
			ticket.setToleranceAmount(toleranceAmount);
		}
	}

	/**
	 * Returns the outlet rate as a flat charge for the fixed-amount type. The percentage and empty
	 * types give 0 here, as does a ticket where service charge does not apply.
	 */
	private double calculateTicketServiceCharge(Ticket ticket) {
		if (!ticket.isServiceChargeApplicable()) {
			return 0;
		}

		double serviceCharge = 0;
		ServiceChargeType serviceChargeType = ticket.getServiceChargeType();
		switch (serviceChargeType) {
			case PERCENTAGE:
			case EMPTY:
				serviceCharge = 0;
				break;

			case FIXEDAMOUNT:
				serviceCharge = ticket.getOutletServiceChargeRate();
				break;
		}
		return serviceCharge;
	}

	/**
	 * Walks the ticket discounts in list order and returns their sum. Type 1 is computed on what
	 * remains after earlier discounts: if the first yields 10 from a base of 100, the next
	 * receives 90. Type 2 reprices the ticket, and type 3 is value times quantity. Any other type
	 * is computed on the full base and multiplied by quantity.
	 */
	private double calculateTicketDiscountV2(Ticket ticket, double totalAmount) {
		double ticketDiscountAmount = 0;
		List<TicketDiscount> ticketCouponAndDiscounts = ticket.getDiscounts();
		if (ticketCouponAndDiscounts != null) {
			for (TicketDiscount ticketDiscount : ticketCouponAndDiscounts) {
				double discountForThisCoupon = 0.0;
				Integer discountType = ticketDiscount.getType();
				if (discountType.intValue() == 2) {
					discountForThisCoupon = DiscountCalcFactory.getCalc()
							.calculateRepriceDiscount(ticket, ticketDiscount.getValue());
				} else if (discountType.intValue() == 3) {
					discountForThisCoupon = ticketDiscount.getValue() * ticketDiscount.getCouponQuantity();
				} else if (discountType.intValue() == 1) {
					Double discountAmount = 0.0;

					if (ticketDiscount.getOriginalType() == 2) {
						discountAmount = DiscountCalcFactory.getCalc()
								.calculateDiscountAmount(totalAmount - ticketDiscountAmount, ticketDiscount);
					} else {
						discountAmount = DiscountCalcFactory.getCalc()
								.calculateDiscountAmount(totalAmount - ticketDiscountAmount, ticketDiscount);
					}
					discountForThisCoupon = discountAmount;
				} else {
					Double discountAmount = DiscountCalcFactory.getCalc()
							.calculateDiscountAmount(totalAmount, ticketDiscount);
					discountForThisCoupon = discountAmount * ticketDiscount.getCouponQuantity();

				}

				// A zero base or a base below the discount's minimum makes that discount 0. The
				// check uses the full base, not the remaining amount.
				if (NumberUtil.isZero(totalAmount) || totalAmount < ticketDiscount.getMinimumAmount()) {
					discountForThisCoupon = 0;
				}

				ticketDiscount.setTotalDiscountAmount(discountForThisCoupon);
				ticketDiscountAmount += discountForThisCoupon;
			}
		}

		// Called after each discount's total is written, and also when the ticket has no
		// discounts.
		ticket.buildDiscounts();
		return ticketDiscountAmount;
	}

	/**
	 * The paid amount is the sum of non-voided transactions whose type string equals the CREDIT
	 * name. The refunded flag is only ever set here, never cleared.
	 */
	private void calculatePaidAmount(Ticket ticket) {
		double totalCredit = 0;
		Set<PosTransaction> transactionsAfterMerged = ticket.getTransactions();
		if (transactionsAfterMerged != null && transactionsAfterMerged.size() > 0) {
			for (PosTransaction t : transactionsAfterMerged) {
				if (t.isVoided()) {
					continue;
				}

				if (t.getTransactionType().equals(TransactionType.CREDIT.toString())) {
					totalCredit += t.getAmount();
				}
			}
		}

		ticket.setPaidAmount(NumberUtil.round(totalCredit));
		calculateRefundAmount(ticket);
		if (ticket.getRefundAmount() > 0) {
			ticket.setRefunded(true);
		}
	}

	/**
	 * Refunds are found by class, not by transaction type, and voided refunds are skipped. A null
	 * transaction set gives a refund of 0.
	 */
	public void calculateRefundAmount(Ticket ticket) {
		double refundAmount = 0;
		double voidAmount = 0;
		Set<PosTransaction> transactions = ticket.getTransactions();
		if (transactions != null) {
			for (PosTransaction t : transactions) {
				if (t instanceof RefundTransaction) {
					if (!t.isVoided()) {
						refundAmount += t.getAmount();
					}
				}
			}
		}

		ticket.setRefundAmount(refundAmount + voidAmount);
	}

	/**
	 * Returns the tax unchanged when the ticket is null or the rule is off. The cents of the
	 * subtotal are found by truncating subtotal times 100 and taking the remainder mod 100, so
	 * 10.50 gives 50. A tax of exactly 1 with cents of 8 or 9 is lowered by 0.01.
	 */
	public double applyFloridaTaxRuleV2(Ticket ticket, double subtotal, double totalTaxAmount) {
		double roundedTax = totalTaxAmount;
		if (ticket == null) {
			return roundedTax;
		}

		if (!ticket.isApplyFloridaTaxRule()) {
			return roundedTax;
		}

		int intValueOfSubtotal = (int) (subtotal * 100);
		intValueOfSubtotal = intValueOfSubtotal % 100;

		if (roundedTax == 1 && (intValueOfSubtotal == 8 || intValueOfSubtotal == 9)) {
			roundedTax = totalTaxAmount - 0.01;
		} else if (intValueOfSubtotal > 9) {
			if (roundedTax < totalTaxAmount) {
				roundedTax += 0.01;
			}
		}
		return roundedTax;
	}

	public static TicketPriceCalcV2 getInstance() {
		return instance;
	}

	/**
	 * Type 0 is kept as type 0 with its value. Type 2 becomes a type-1 percentage of the ticket's
	 * current total, fixed at conversion time. Every other type becomes type 1 with its own value.
	 * The original type and value are kept alongside, and the quantity is always 1.
	 */
	public TicketDiscount convertToTicketDiscount(Discount discount, Ticket ticket) {
		TicketDiscount ticketDiscount = new TicketDiscount();
		ticketDiscount.setDiscountId(discount.getId());
		ticketDiscount.setName(discount.getName());
		ticketDiscount.setType(1);
		ticketDiscount.setMinimumAmount(discount.getMinimumBuy());
		ticketDiscount.setOriginalType(discount.getType());
		ticketDiscount.setOriginalValue(discount.getOriginalValue());

		if (discount.getType().intValue() == 0) {
			ticketDiscount.setType(0);
			ticketDiscount.setValue(discount.getValue());
		} else if (discount.getType().intValue() == 2) {
			double percentageForTotal = DiscountCalc.getInstance().calculatePercentageForTotal(discount.getValue(),
					ticket.getTotalAmount());
			ticketDiscount.setValue(percentageForTotal);
		} else {
			ticketDiscount.setValue(discount.getValue());
		}

		ticketDiscount.setCouponQuantity(1.0);
		ticketDiscount.setTicket(ticket);
		return ticketDiscount;
	}

	/**
	 * The loyalty discount is type 3, which calculateTicketDiscountV2 prices as value times
	 * quantity. The value is left null here, and the minimum of 1.0 makes it 0 whenever the base
	 * is below 1.
	 */
	public TicketDiscount buildLoyaltyDiscount(Ticket ticket) {
		TicketDiscount loyaltyDiscount = new TicketDiscount();
		loyaltyDiscount.setDiscountId(Discount.getLoyaltyDiscountId());
		loyaltyDiscount.setName("Loyalty");
		loyaltyDiscount.setType(3);
		loyaltyDiscount.setMinimumAmount(1.0);
		loyaltyDiscount.setValue((Double) null);
		loyaltyDiscount.setCouponQuantity(1.0);
		loyaltyDiscount.setTicket(ticket);

		return loyaltyDiscount;
	}

	/**
	 * Types 0 and 3 are flat. Type 1 adds the value once per distinct menu item id, and type 2
	 * adds it once per unit of quantity: a value of 2 with quantities 3 and 1 gives 8. Type 4
	 * takes a percent of the unit price once per distinct id, type 5 a percent of each item's
	 * subtotal without modifiers, and type 6 a percent of the given subtotal. Voided items are not
	 * skipped.
	 */
	public double calculateDiscountFromType(Ticket ticket, TicketDiscount coupon, double subtotal) {
		List<TicketItem> ticketItems = ticket.getTicketItems();
		double discount = 0;
		int type = coupon.getType();
		double couponValue = coupon.getValue();
		switch (type) {
			case 0:
				discount += couponValue;
				break;
			case 1:
				HashSet<String> menuItemIds = new HashSet<>();
				for (TicketItem item : ticketItems) {
					String itemId = item.getMenuItemId();
					if (!menuItemIds.contains(itemId)) {
						discount += couponValue;
						menuItemIds.add(itemId);
					}
				}
				break;
			case 2:
				for (TicketItem item : ticketItems) {
					discount += couponValue * item.getQuantity();
				}
				break;
			case 3:
				discount += couponValue;
				break;
			case 4:
				menuItemIds = new HashSet<>();
				for (TicketItem item : ticketItems) {
					String itemId = item.getMenuItemId();
					if (!menuItemIds.contains(itemId)) {
						discount += (item.getUnitPrice() * couponValue / 100);
						menuItemIds.add(itemId);
					}
				}
				break;
			case 5:
				for (TicketItem item : ticketItems) {
					discount += (item.getSubtotalAmountWithoutModifiers() * couponValue / 100);
				}
				break;
			case 6:
				discount += (subtotal * couponValue / 100);
				break;
			default:
				break;
		}
		return discount;
	}

	/**
	 * Returns a fraction from 0 to 1. When the minimum is positive and the subtotal after item
	 * discounts (without returned items) is below it, the result is 0. Types 3 and 0 are turned
	 * into a share of that subtotal: 15 on 60 gives 25 percent, or 0.25. Other types are read as
	 * percentages, and the rate is capped at 100 percent.
	 */
	public double getDiscountPercentageRate(Ticket ticket, TicketDiscount ticketDiscount) {
		Double minimumAmount = ticketDiscount.getMinimumAmount();
		double subtotalAfterItemDiscount = ticket.getSubtotalWithoutReturnedItems() - ticket.getItemDiscountWithoutReturnedItems();
		if (minimumAmount > 0 && subtotalAfterItemDiscount < minimumAmount) {
			return 0;
		}

		double percentage = 0;
		if (ticketDiscount.getType().intValue() == 3
				|| ticketDiscount.getType().intValue() == 0) {

			Double discountValue = ticketDiscount.getValue() * ticketDiscount.getCouponQuantity();
			double discountPercent = 100 * discountValue / subtotalAfterItemDiscount;
			percentage += discountPercent;
		} else {
			percentage += ticketDiscount.getValue() * ticketDiscount.getCouponQuantity();
		}

		if (percentage > 100) {
			percentage = 100;
		}

		return (percentage / 100);
	}

	/**
	 * A full void happens only when the quantity exactly equals the item's quantity. The item then
	 * becomes its own void record with a negative quantity. Otherwise the original is reduced, and
	 * a clone with no id and a negative quantity is added: voiding 2 of 5 leaves 3 plus a record
	 * of -2.
	 */
	public void voidItem(Ticket ticket, TicketItem ticketItem, String voidReason, boolean itemWasted, double quantity) {
		if (StringUtils.isEmpty(voidReason)) {
			throw new PosException("Void reason cannot be empty.");
		}

		if (quantity == 0) {
			throw new PosException("Invalid quantity.");
		}

		if (quantity > Math.abs(ticketItem.getQuantity())) {
			throw new PosException("Void quantity cannot be greater than item quantity.");
		}

		// Kept before the quantity changes, because the combo proportions below must divide by the
		// pre-void quantity.
		double ticketItemQuantity = ticketItem.getQuantity();
		boolean fullVoid = ticketItem.getQuantity() == quantity;

		TicketItem voidTicketItem = null;

		if (fullVoid) {
			ticketItem.setVoided(true);
			ticketItem.setQuantity(-quantity);
			ticketItem.setVoidedItemId(ticketItem.getId());
			voidTicketItem = ticketItem;
		}
		else {
			ticketItem.setQuantity(ticketItem.getQuantity() - quantity);
			voidTicketItem = ticketItem.cloneAsNew();
			voidTicketItem.setId(null);
			voidTicketItem.setQuantity(-1 * quantity);
		}

		// Read before the void record's flag is cleared, since on a full void the record and the
		// item are the same object.
		Boolean printedToKitchen = ticketItem.isPrintedToKitchen();

		voidTicketItem.setDiscounts(null);
		voidTicketItem.setDiscountsProperty(null);
		voidTicketItem.setPrintedToKitchen(false);
		voidTicketItem.setVoided(true);
		voidTicketItem.setCloudSynced(false);
		voidTicketItem.setVoidDate(StoreDAO.getServerTimestamp());
		voidTicketItem.setVoidedItemId(ticketItem.getId());
		// A wasted item gets an inventory adjust quantity of 0; otherwise it copies the
		// original's.
		voidTicketItem.setInventoryAdjustQty(itemWasted ? 0 : ticketItem.getInventoryAdjustQty());

		// Modifiers other than info-only ones are negated so their sign follows the void record.
		if (voidTicketItem.isHasModifiers()) {
			List<TicketItemModifier> ticketItemModifiers = voidTicketItem.getTicketItemModifiers();
			if (ticketItemModifiers != null) {
				for (TicketItemModifier modifier : ticketItemModifiers) {
					if(modifier.isInfoOnly()) {
						continue;
					}
					modifier.setItemQuantity(-modifier.getItemQuantity());
				}
			}
		}

		voidTicketItem.setVoidProperties(voidReason, itemWasted, quantity, printedToKitchen);
		if (ticketItem.isComboItem()) {
			if (voidTicketItem.getComboItems() != null) {
				for (TicketItem comboTicketItem : voidTicketItem.getComboItems()) {
					// Each combo child is voided in proportion. A child with 4 under a parent with
					// 2 loses 2 when 1 parent unit is voided.
					double toBeVoidComboQuantity = (comboTicketItem.getQuantity() / ticketItemQuantity) * quantity;
					comboTicketItem.setQuantity(-toBeVoidComboQuantity);
					comboTicketItem.setInventoryAdjustQty(itemWasted ? 0 : toBeVoidComboQuantity);
					comboTicketItem.setVoidProperties(voidReason, itemWasted, toBeVoidComboQuantity);
					comboTicketItem.setVoided(true);
					comboTicketItem.setVoidedItemId(comboTicketItem.getId());
					List<TicketItemModifier> ticketItemModifiers = comboTicketItem.getTicketItemModifiers();
					if (ticketItemModifiers != null && ticketItemModifiers.size() > 0) {
						for (TicketItemModifier ticketItemModifier : ticketItemModifiers) {
							ticketItemModifier.setItemQuantity(-1 * ticketItemModifier.getItemQuantity());
							ticketItemModifier.calculatePrice();
						}
					}
					comboTicketItem.calculatePrice();
				}
			}
			// On a partial void, the original's own combo children shrink by the same share, for
			// example from 4 to 2.
			if (!fullVoid && ticketItem.getComboItems() != null) {
				for (TicketItem comboTicketItem : ticketItem.getComboItems()) {
					comboTicketItem.setQuantity(
							comboTicketItem.getQuantity() - ((comboTicketItem.getQuantity() / ticketItemQuantity) * quantity));
				}
			}
		}

		voidTicketItem.calculatePrice();

		// A full void reuses the item already in the list, so it is added only when it is a new
		// clone.
		if (voidTicketItem != ticketItem) {
			ticket.addToticketItems(voidTicketItem);
		}
	}

	/**
	 * Voids the full current quantity of a returned item, and of each of its combo children.
	 */
	public void voidReturnedItem(TicketItem ticketItem, String voidReason, boolean itemWasted) {
		if (StringUtils.isEmpty(voidReason)) {
			throw new PosException("Return reason cannot be empty.");
		}

		TicketItemPriceCalcV2.getInstance().markReturnedItemVoided(ticketItem, voidReason, itemWasted, ticketItem.getQuantity());
		if (ticketItem.isComboItem() && ticketItem.getComboItems() != null) {
			for (TicketItem comboTicketItem : ticketItem.getComboItems()) {
				TicketItemPriceCalcV2.getInstance().markReturnedItemVoided(comboTicketItem, voidReason, itemWasted,
						comboTicketItem.getQuantity());
			}
		}
	}

	/**
	 * Finds the original through the void record's voidedItemId and returns null when it is not
	 * found. A full void stores the item's own id there, so when the found item carries a
	 * voidedItemId, the record itself is restored. A partial void adds the quantity back: 3 plus a
	 * record of -2 gives 5.
	 */
	public TicketItem undoVoidItem(Ticket ticket, TicketItem voidedTicketItem) {
		TicketItem origTicketItem = getTicketItem(ticket, voidedTicketItem.getVoidedItemId());
		if (origTicketItem == null) {
			return null;
		}
		double quantity = Math.abs(voidedTicketItem.getQuantity());
		if (origTicketItem.getVoidedItemId() != null)
			origTicketItem = voidedTicketItem;

		boolean itemWasted = POSUtil.getBoolean(voidedTicketItem.getProperty("wasted"));
		double ticketItemQuantity = origTicketItem.getQuantity();
		boolean fullVoid = voidedTicketItem == origTicketItem;
		if (fullVoid) {
			origTicketItem.setQuantity(quantity);
		}
		else {
			origTicketItem.setQuantity(origTicketItem.getQuantity() + quantity);
		}

		// The printed flag is restored from the property kept on the void record.
		origTicketItem.setPrintedToKitchen(POSUtil.getBoolean(voidedTicketItem.getProperty("originalItemPrintedToKitchen")));
		origTicketItem.setVoided(false);
		origTicketItem.setVoidDate(null);
		origTicketItem.setVoidedItemId(null);
		origTicketItem.setCloudSynced(false);
		origTicketItem.setHasSyncError(false);
		origTicketItem.removeProperty("returned");
		// When the record had adjusted inventory and was not wasted, the voided quantity is taken
		// off the original's absolute adjust quantity. Otherwise the adjust quantity is set from
		// the restored quantity.
		if (voidedTicketItem.isInventoryAdjusted() && !itemWasted) {
			origTicketItem.setInventoryAdjustQty(
					Math.abs(origTicketItem.getInventoryAdjustQty()) - quantity);
		}
		else {
			origTicketItem.setInventoryAdjustQty(
					Math.abs(fullVoid ? origTicketItem.getQuantity() : origTicketItem.getQuantity() + quantity));
		}

		if (origTicketItem.isHasModifiers()) {
			List<TicketItemModifier> ticketItemModifiers = origTicketItem.getTicketItemModifiers();
			if (ticketItemModifiers != null) {
				for (TicketItemModifier modifier : ticketItemModifiers) {
					if(modifier.isInfoOnly()) {
						continue;
					}
					modifier.setItemQuantity(Math.abs(modifier.getItemQuantity()));
				}
			}
		}

		TicketItemPriceCalcV2.getInstance().removeVoidProperties(origTicketItem);
		// Combo children of the record get positive quantities in the same proportion to the
		// parent's quantity, taken before the change.
		if (voidedTicketItem.isComboItem()) {
			if (voidedTicketItem.getComboItems() != null) {
				for (TicketItem comboTicketItem : voidedTicketItem.getComboItems()) {
					double toBeVoidComboQuantity = Math
							.abs(comboTicketItem.getQuantity() / ticketItemQuantity * quantity);
					comboTicketItem.setQuantity(toBeVoidComboQuantity);
					voidedTicketItem.setInventoryAdjustQty(itemWasted ? 0 : toBeVoidComboQuantity);
					TicketItemPriceCalcV2.getInstance().removeVoidProperties(comboTicketItem);
					comboTicketItem.setVoided(false);
				}
			}
			if (!fullVoid && origTicketItem.getComboItems() != null) {
				for (TicketItem comboTicketItem : origTicketItem.getComboItems()) {
					comboTicketItem.setQuantity(comboTicketItem.getQuantity()
							+ ((comboTicketItem.getQuantity() / ticketItemQuantity) * quantity));
				}
			}
		}

		origTicketItem.calculatePrice();
		return origTicketItem;
	}

	/**
	 * A blank id gives null. Items without an id are skipped, and the first item whose id matches
	 * is returned.
	 */
	private TicketItem getTicketItem(Ticket ticket, String ticketItemId) {
		if (StringUtils.isBlank(ticketItemId)) {
			return null;
		}

		for (TicketItem ticketItem : ticket.getTicketItems()) {
			if (ticketItem.getId() == null) {
				continue;
			}
			if (ticketItem.getId().equals(ticketItemId)) {
				return ticketItem;
			}
		}
		return null;
	}

	/**
	 * Links modifiers and item discounts back to their owning items first. It then adds the other
	 * copy's missing items and transactions, and finishes with a full price recalculation.
	 */
	public void mergeTicket(Ticket currentTicket, Ticket localTicket) {
		List<TicketItem> ticketItems = currentTicket.getTicketItems();
		if (ticketItems != null && ticketItems.size() > 0) {
			for (TicketItem ticketItem : ticketItems) {
				if (ticketItem.isHasModifiers() && ticketItem.getTicketItemModifiers() != null
						&& ticketItem.getTicketItemModifiers().size() > 0) {
					for (TicketItemModifier ticketItemModifier : ticketItem.getTicketItemModifiers()) {
						ticketItemModifier.setTicketItem(ticketItem);
					}
				}
				List<TicketItemDiscount> ticketItemDiscounts = ticketItem.getDiscounts();
				if (ticketItemDiscounts != null && ticketItemDiscounts.size() > 0) {
					for (TicketItemDiscount ticketItemDiscount : ticketItemDiscounts) {
						ticketItemDiscount.setTicketItem(ticketItem);
					}
				}
			}
		}
		mergeTicketItems(currentTicket, localTicket.getTicketItems());
		mergeTransactions(currentTicket, localTicket.getTransactions());
		currentTicket.calculatePrice();
	}

	/**
	 * Items are matched through equals using indexOf. A matching item keeps its own data, except
	 * that its printed flag can be switched on but never off.
	 */
	private void mergeTicketItems(Ticket currentTicket, List<TicketItem> localTicketItems) {
		if (localTicketItems.isEmpty()) {
			return;
		}

		List<TicketItem> thisTicketItems = currentTicket.getTicketItems();

		for (TicketItem localTicketItem : localTicketItems) {
			int idx = thisTicketItems.indexOf(localTicketItem);
			if (idx != -1) {
				TicketItem thisTicketItem = thisTicketItems.get(idx);
				if (localTicketItem.isPrintedToKitchen()) {
					thisTicketItem.setPrintedToKitchen(true);
				}

				continue;
			}

			localTicketItem.setTicket(currentTicket);
			currentTicket.addToticketItems(localTicketItem);

		}
	}

	/**
	 * Looks up transactions in a copied list of the current ones. Each transaction that is missing
	 * is linked to the current ticket and added.
	 */
	private void mergeTransactions(Ticket currentTicket, Set<PosTransaction> otherTransactions) {
		if (otherTransactions == null || otherTransactions.isEmpty()) {
			return;
		}

		List<PosTransaction> thisTransactions = (currentTicket.getTransactions() == null) ? new ArrayList<PosTransaction>()
				: new ArrayList<PosTransaction>(currentTicket.getTransactions());

		for (PosTransaction otherTransaction : otherTransactions) {
			int idx = thisTransactions.indexOf(otherTransaction);
			if (idx == -1) {
				otherTransaction.setTicket(currentTicket);
				currentTicket.addTotransactions(otherTransaction);
			}
		}
	}

	/**
	 * Each item's share is its net sales times the rate, rounded with Math.round to a whole
	 * amount: 333 at 10 percent gives 33. Every item in the list is included. A rate of zero or
	 * less returns 0 and leaves the items' values as they are.
	 */
	private static double calculateRFOnNetSalesAmountForPercentage(Ticket ticket, double subtotalAmount,
			double commissionPercentage) {
		if (commissionPercentage > 0) {
			List<TicketItem> ticketItems = ticket.getTicketItems();
			double rfOnNetSales = 0;
			if (ticketItems == null)
				return 0;

			for (TicketItem ticketItem : ticketItems) {
				double netsales = ticketItem.getNetsales();
				double itemRfOnNetSales = NumberUtil.round(Math.round(netsales * (commissionPercentage / 100)));
				ticketItem.setReferrerFeeOnNetSales(itemRfOnNetSales);

				rfOnNetSales += itemRfOnNetSales;
			}
			return rfOnNetSales;
		}
		return 0;
	}

	/**
	 * A zero amount, or one larger than the given net sales, resets every item to 0. Otherwise
	 * each item gets a share in proportion to its net sales over the passed ticket amount, and the
	 * last item takes the remainder so the shares add up exactly. For example, 100 over 300 with
	 * three items of 100 gives 33.33, 33.33 and 33.34.
	 */
	private static double calculateRfOnNetSalesForFixedAmount(Ticket ticket, double ticketNetSales,
			double fixedCommissionAmount) {
		List<TicketItem> ticketItems = ticket.getTicketItems();
		if (ticketItems == null)
			return 0;
		if (fixedCommissionAmount == 0 || fixedCommissionAmount > ticketNetSales) {
			for (Iterator<TicketItem> iterator = ticketItems.iterator(); iterator.hasNext();) {
				TicketItem ticketItem = iterator.next();
				ticketItem.setReferrerFeeOnNetSales(0.0);
			}
			return 0;
		}

		double rfOnNetSales = 0;
		for (Iterator<TicketItem> iterator = ticketItems.iterator(); iterator.hasNext();) {
			TicketItem ticketItem = iterator.next();
			double itemNetSales = ticketItem.getNetsales();
			double itemRfOnNetSales = 0;
			if (iterator.hasNext())
				itemRfOnNetSales = NumberUtil.round((itemNetSales * fixedCommissionAmount) / ticketNetSales);
			else {
				itemRfOnNetSales = NumberUtil.round(fixedCommissionAmount - rfOnNetSales);
			}

			ticketItem.setReferrerFeeOnNetSales(itemRfOnNetSales);
			rfOnNetSales += itemRfOnNetSales;
		}

		return rfOnNetSales;
	}
}
