/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import com.floreantpos.model.dao.CustomerDAO;
import com.floreantpos.model.util.ServiceChargeType;
import com.floreantpos.model.util.pricecalc.PriceCalcRegistry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Ticket extends BaseModel {
	private Integer dataVersion;
	private String outletId;
	private TicketType ticketType;
	private OrderType orderType;
	private SubOrderType subOrderType;
	private SalesArea salesArea;
	private Customer customer;
	private String referrerId;
	private List<TicketItem> ticketItems = new ArrayList<>();
	private List<TicketDiscount> discounts = new ArrayList<>();
	private String discountsProperty;
	private Set<PosTransaction> transactions = new HashSet<>();
	private Gratuity gratuity;
	private boolean shouldCalculatePrice = true;
	private boolean taxIncluded;
	private boolean taxExempt;
	private boolean applyFloridaTaxRule;
	private boolean serviceChargeApplicable;
	private ServiceChargeType serviceChargeType = ServiceChargeType.EMPTY;
	private Double outletServiceChargeRate = 0.0;
	private boolean discountOnSerivceCharge;
	private Double outletGratuityRate = 0.0;
	private double toleranceFactor;
	private Double toleranceAmount = 0.0;
	private boolean oTPriceIncludeSurgeonFees;
	private boolean applyDiscountOnReferral;
	private String rfRateOnNetSales;
	private String rfOnNetSalesType;
	private Date deliveryDate;
	private Double subtotalAmount = 0.0;
	private Double discountAmount = 0.0;
	private Double itemDiscountAmount = 0.0;
	private Double ticketDiscountAmount = 0.0;
	private Double ticketDiscountAmountWithoutReturnedItems = 0.0;
	private Double taxAmount = 0.0;
	private Double serviceCharge = 0.0;
	private Double ticketServiceCharge = 0.0;
	private Double deliveryCharge = 0.0;
	private Double feeAmount = 0.0;
	private Double totalAmount = 0.0;
	private Double paidAmount = 0.0;
	private Double refundAmount = 0.0;
	private boolean refunded;
	private Double roundedAmount = 0.0;
	private Double oldDataTolerance = 0.0;
	private Double dueAmount = 0.0;
	private Double voidSubtotal = 0.0;
	private Double voidTotal = 0.0;
	private Double labDoctorFee = 0.0;
	private Double referrerFeeOnReport = 0.0;
	private Double referrerFeeOnNetSales = 0.0;
	private Double totalReferrerFee = 0.0;
	private boolean referrerFeePaid;
	private Double rfPayableAmount = 0.0;

	public Integer getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(Integer dataVersion) {
		this.dataVersion = dataVersion;
	}

	public String getOutletId() {
		return outletId;
	}

	public void setOutletId(String outletId) {
		this.outletId = outletId;
	}

	public TicketType getTicketType() {
		return ticketType;
	}

	public void setTicketType(TicketType ticketType) {
		this.ticketType = ticketType;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public SubOrderType getSubOrderType() {
		return subOrderType;
	}

	public void setSubOrderType(SubOrderType subOrderType) {
		this.subOrderType = subOrderType;
	}

	public SalesArea getSalesArea() {
		return salesArea;
	}

	public void setSalesArea(SalesArea salesArea) {
		this.salesArea = salesArea;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getReferrerId() {
		return referrerId;
	}

	public void setReferrerId(String referrerId) {
		this.referrerId = referrerId;
	}

	public List<TicketItem> getTicketItems() {
		return ticketItems;
	}

	public void setTicketItems(List<TicketItem> ticketItems) {
		this.ticketItems = ticketItems;
	}

	public List<TicketDiscount> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(List<TicketDiscount> discounts) {
		this.discounts = discounts;
	}

	public String getDiscountsProperty() {
		return discountsProperty;
	}

	public void setDiscountsProperty(String discountsProperty) {
		this.discountsProperty = discountsProperty;
	}

	public Set<PosTransaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(Set<PosTransaction> transactions) {
		this.transactions = transactions;
	}

	public Gratuity getGratuity() {
		return gratuity;
	}

	public void setGratuity(Gratuity gratuity) {
		this.gratuity = gratuity;
	}

	public boolean isShouldCalculatePrice() {
		return shouldCalculatePrice;
	}

	public void setShouldCalculatePrice(boolean shouldCalculatePrice) {
		this.shouldCalculatePrice = shouldCalculatePrice;
	}

	public boolean isTaxIncluded() {
		return taxIncluded;
	}

	public void setTaxIncluded(boolean taxIncluded) {
		this.taxIncluded = taxIncluded;
	}

	public boolean isTaxExempt() {
		return taxExempt;
	}

	public void setTaxExempt(boolean taxExempt) {
		this.taxExempt = taxExempt;
	}

	public boolean isApplyFloridaTaxRule() {
		return applyFloridaTaxRule;
	}

	public void setApplyFloridaTaxRule(boolean applyFloridaTaxRule) {
		this.applyFloridaTaxRule = applyFloridaTaxRule;
	}

	public boolean isServiceChargeApplicable() {
		return serviceChargeApplicable;
	}

	public void setServiceChargeApplicable(boolean serviceChargeApplicable) {
		this.serviceChargeApplicable = serviceChargeApplicable;
	}

	public ServiceChargeType getServiceChargeType() {
		return serviceChargeType;
	}

	public void setServiceChargeType(ServiceChargeType serviceChargeType) {
		this.serviceChargeType = serviceChargeType;
	}

	public Double getOutletServiceChargeRate() {
		return outletServiceChargeRate;
	}

	public void setOutletServiceChargeRate(Double outletServiceChargeRate) {
		this.outletServiceChargeRate = outletServiceChargeRate;
	}

	public boolean isDiscountOnSerivceCharge() {
		return discountOnSerivceCharge;
	}

	public void setDiscountOnSerivceCharge(boolean discountOnSerivceCharge) {
		this.discountOnSerivceCharge = discountOnSerivceCharge;
	}

	public Double getOutletGratuityRate() {
		return outletGratuityRate;
	}

	public void setOutletGratuityRate(Double outletGratuityRate) {
		this.outletGratuityRate = outletGratuityRate;
	}

	public double getToleranceFactor() {
		return toleranceFactor;
	}

	public void setToleranceFactor(double toleranceFactor) {
		this.toleranceFactor = toleranceFactor;
	}

	public Double getToleranceAmount() {
		return toleranceAmount;
	}

	public void setToleranceAmount(Double toleranceAmount) {
		this.toleranceAmount = toleranceAmount;
	}

	public boolean isOTPriceIncludeSurgeonFees() {
		return oTPriceIncludeSurgeonFees;
	}

	public void setOTPriceIncludeSurgeonFees(boolean oTPriceIncludeSurgeonFees) {
		this.oTPriceIncludeSurgeonFees = oTPriceIncludeSurgeonFees;
	}

	public boolean isApplyDiscountOnReferral() {
		return applyDiscountOnReferral;
	}

	public void setApplyDiscountOnReferral(boolean applyDiscountOnReferral) {
		this.applyDiscountOnReferral = applyDiscountOnReferral;
	}

	public String getRfRateOnNetSales() {
		return rfRateOnNetSales;
	}

	public void setRfRateOnNetSales(String rfRateOnNetSales) {
		this.rfRateOnNetSales = rfRateOnNetSales;
	}

	public String getRfOnNetSalesType() {
		return rfOnNetSalesType;
	}

	public void setRfOnNetSalesType(String rfOnNetSalesType) {
		this.rfOnNetSalesType = rfOnNetSalesType;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Double getSubtotalAmount() {
		return subtotalAmount;
	}

	public void setSubtotalAmount(Double subtotalAmount) {
		this.subtotalAmount = subtotalAmount;
	}

	public Double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(Double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public Double getItemDiscountAmount() {
		return itemDiscountAmount;
	}

	public void setItemDiscountAmount(Double itemDiscountAmount) {
		this.itemDiscountAmount = itemDiscountAmount;
	}

	public Double getTicketDiscountAmount() {
		return ticketDiscountAmount;
	}

	public void setTicketDiscountAmount(Double ticketDiscountAmount) {
		this.ticketDiscountAmount = ticketDiscountAmount;
	}

	public Double getTicketDiscountAmountWithoutReturnedItems() {
		return ticketDiscountAmountWithoutReturnedItems;
	}

	public void setTicketDiscountAmountWithoutReturnedItems(Double ticketDiscountAmountWithoutReturnedItems) {
		this.ticketDiscountAmountWithoutReturnedItems = ticketDiscountAmountWithoutReturnedItems;
	}

	public Double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public Double getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(Double serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	public Double getTicketServiceCharge() {
		return ticketServiceCharge;
	}

	public void setTicketServiceCharge(Double ticketServiceCharge) {
		this.ticketServiceCharge = ticketServiceCharge;
	}

	public Double getDeliveryCharge() {
		return deliveryCharge;
	}

	public void setDeliveryCharge(Double deliveryCharge) {
		this.deliveryCharge = deliveryCharge;
	}

	public Double getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(Double feeAmount) {
		this.feeAmount = feeAmount;
	}

	public Double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public Double getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(Double paidAmount) {
		this.paidAmount = paidAmount;
	}

	public Double getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(Double refundAmount) {
		this.refundAmount = refundAmount;
	}

	public boolean isRefunded() {
		return refunded;
	}

	public void setRefunded(boolean refunded) {
		this.refunded = refunded;
	}

	public Double getRoundedAmount() {
		return roundedAmount;
	}

	public void setRoundedAmount(Double roundedAmount) {
		this.roundedAmount = roundedAmount;
	}

	public Double getOldDataTolerance() {
		return oldDataTolerance;
	}

	public void setOldDataTolerance(Double oldDataTolerance) {
		this.oldDataTolerance = oldDataTolerance;
	}

	public Double getDueAmount() {
		return dueAmount;
	}

	public void setDueAmount(Double dueAmount) {
		this.dueAmount = dueAmount;
	}

	public Double getVoidSubtotal() {
		return voidSubtotal;
	}

	public void setVoidSubtotal(Double voidSubtotal) {
		this.voidSubtotal = voidSubtotal;
	}

	public Double getVoidTotal() {
		return voidTotal;
	}

	public void setVoidTotal(Double voidTotal) {
		this.voidTotal = voidTotal;
	}

	public Double getLabDoctorFee() {
		return labDoctorFee;
	}

	public void setLabDoctorFee(Double labDoctorFee) {
		this.labDoctorFee = labDoctorFee;
	}

	public Double getReferrerFeeOnReport() {
		return referrerFeeOnReport;
	}

	public void setReferrerFeeOnReport(Double referrerFeeOnReport) {
		this.referrerFeeOnReport = referrerFeeOnReport;
	}

	public Double getReferrerFeeOnNetSales() {
		return referrerFeeOnNetSales;
	}

	public void setReferrerFeeOnNetSales(Double referrerFeeOnNetSales) {
		this.referrerFeeOnNetSales = referrerFeeOnNetSales;
	}

	public Double getTotalReferrerFee() {
		return totalReferrerFee;
	}

	public void setTotalReferrerFee(Double totalReferrerFee) {
		this.totalReferrerFee = totalReferrerFee;
	}

	public boolean isReferrerFeePaid() {
		return referrerFeePaid;
	}

	public void setReferrerFeePaid(boolean referrerFeePaid) {
		this.referrerFeePaid = referrerFeePaid;
	}

	public Double getRfPayableAmount() {
		return rfPayableAmount;
	}

	public void setRfPayableAmount(Double rfPayableAmount) {
		this.rfPayableAmount = rfPayableAmount;
	}

	public void putSubtotalWithoutReturnedItems(double amount) {
		putProperty("subtotalWithoutReturnedItems", amount);
	}

	public double getSubtotalWithoutReturnedItems() {
		return getDoubleProperty("subtotalWithoutReturnedItems");
	}

	public void putItemDiscountWithoutReturnedItems(double amount) {
		putProperty("itemDiscountWithoutReturnedItems", amount);
	}

	public double getItemDiscountWithoutReturnedItems() {
		return getDoubleProperty("itemDiscountWithoutReturnedItems");
	}

	public void putOfficeReceived(double amount) {
		putProperty("officeReceived", amount);
	}

	public double getGratuityAmount() {
		return gratuity == null ? 0.0 : gratuity.getAmount();
	}

	public double getSubtotalAmountWithVoidItems() {
		return subtotalAmount + voidSubtotal;
	}

	public Agent getReferrer() {
		Customer referrer = CustomerDAO.getInstance().get(referrerId);
		return referrer instanceof Agent ? (Agent) referrer : null;
	}

	/**
	 * A reprice is a ticket discount of type 2.
	 */
	public boolean hasRepriceDiscount() {
		for (TicketDiscount discount : discounts) {
			if (discount.getType() == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the item is priced on the ticket: all but items voided in place, which are only
	 * counted as voids.
	 */
	public boolean isPriceApplicable(TicketItem ticketItem) {
		return !ticketItem.isVoided() || ticketItem.getVoidedItemId() != null;
	}

	public TicketItem getTicketItem(String id) {
		for (TicketItem ticketItem : ticketItems) {
			if (id != null && id.equals(ticketItem.getId())) {
				return ticketItem;
			}
		}
		return null;
	}

	public void addToticketItems(TicketItem ticketItem) {
		ticketItems.add(ticketItem);
	}

	public void addTotransactions(PosTransaction transaction) {
		if (transactions == null) {
			transactions = new HashSet<>();
		}
		transactions.add(transaction);
	}

	/**
	 * Keeps the discounts, with their amounts, in the stored form.
	 */
	public void buildDiscounts() {
		discountsProperty = new Gson().toJson(discounts);
	}

	public void calculatePrice() {
		PriceCalcRegistry.ticketCalc(dataVersion).calculatePrice(this);
	}
}
