/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import com.floreantpos.model.util.DataProvider;
import com.floreantpos.model.util.pricecalc.PriceCalcRegistry;
import com.google.gson.Gson;

import java.util.List;

public class TicketItemModifier extends BaseModel {
	private String itemId;
	private String pageItemId;
	private String groupId;
	private String name;
	private String multiplierName;
	private int modifierType;
	private Double itemQuantity = 1.0;
	private Double unitPrice = 0.0;
	private Double unitCost = 0.0;
	private boolean taxIncluded;
	private boolean infoOnly;
	private boolean shouldPrintToKitchen;
	private boolean shouldSectionWisePrice;
	private MenuModifier menuModifier;
	private TicketItem ticketItem;
	private List<TicketItemTax> taxes;
	private List<TicketItemDiscount> discounts;
	private Double discountAmount = 0.0;
	private Double taxAmount = 0.0;
	private Double taxExemptAmount = 0.0;
	private Double serviceCharge = 0.0;
	private Double totalAmount = 0.0;
	private Double totalCost = 0.0;
	private Double adjustedUnitPrice = 0.0;
	private Double adjustedDiscount = 0.0;
	private Double adjustedSubtotal = 0.0;
	private Double adjustedTax = 0.0;
	private Double adjustedTotal = 0.0;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getPageItemId() {
		return pageItemId;
	}

	public void setPageItemId(String pageItemId) {
		this.pageItemId = pageItemId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMultiplierName() {
		return multiplierName;
	}

	public void setMultiplierName(String multiplierName) {
		this.multiplierName = multiplierName;
	}

	public int getModifierType() {
		return modifierType;
	}

	public void setModifierType(int modifierType) {
		this.modifierType = modifierType;
	}

	public Double getItemQuantity() {
		return itemQuantity;
	}

	public void setItemQuantity(Double itemQuantity) {
		this.itemQuantity = itemQuantity;
	}

	public Double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public Double getUnitCost() {
		return unitCost;
	}

	public void setUnitCost(Double unitCost) {
		this.unitCost = unitCost;
	}

	public boolean isTaxIncluded() {
		return taxIncluded;
	}

	public void setTaxIncluded(boolean taxIncluded) {
		this.taxIncluded = taxIncluded;
	}

	public boolean isInfoOnly() {
		return infoOnly;
	}

	public void setInfoOnly(boolean infoOnly) {
		this.infoOnly = infoOnly;
	}

	public boolean isShouldPrintToKitchen() {
		return shouldPrintToKitchen;
	}

	public void setShouldPrintToKitchen(boolean shouldPrintToKitchen) {
		this.shouldPrintToKitchen = shouldPrintToKitchen;
	}

	public boolean isShouldSectionWisePrice() {
		return shouldSectionWisePrice;
	}

	public void setShouldSectionWisePrice(boolean shouldSectionWisePrice) {
		this.shouldSectionWisePrice = shouldSectionWisePrice;
	}

	public MenuModifier getMenuModifier() {
		return menuModifier;
	}

	public void setMenuModifier(MenuModifier menuModifier) {
		this.menuModifier = menuModifier;
	}

	public TicketItem getTicketItem() {
		return ticketItem;
	}

	public void setTicketItem(TicketItem ticketItem) {
		this.ticketItem = ticketItem;
	}

	public List<TicketItemTax> getTaxes() {
		return taxes;
	}

	public void setTaxes(List<TicketItemTax> taxes) {
		this.taxes = taxes;
	}

	public List<TicketItemDiscount> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(List<TicketItemDiscount> discounts) {
		this.discounts = discounts;
	}

	public Double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(Double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public Double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public Double getTaxExemptAmount() {
		return taxExemptAmount;
	}

	public void setTaxExemptAmount(Double taxExemptAmount) {
		this.taxExemptAmount = taxExemptAmount;
	}

	public Double getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(Double serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	public Double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public Double getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(Double totalCost) {
		this.totalCost = totalCost;
	}

	public Double getAdjustedUnitPrice() {
		return adjustedUnitPrice;
	}

	public void setAdjustedUnitPrice(Double adjustedUnitPrice) {
		this.adjustedUnitPrice = adjustedUnitPrice;
	}

	public Double getAdjustedDiscount() {
		return adjustedDiscount;
	}

	public void setAdjustedDiscount(Double adjustedDiscount) {
		this.adjustedDiscount = adjustedDiscount;
	}

	public Double getAdjustedSubtotal() {
		return adjustedSubtotal;
	}

	public void setAdjustedSubtotal(Double adjustedSubtotal) {
		this.adjustedSubtotal = adjustedSubtotal;
	}

	public Double getAdjustedTax() {
		return adjustedTax;
	}

	public void setAdjustedTax(Double adjustedTax) {
		this.adjustedTax = adjustedTax;
	}

	public Double getAdjustedTotal() {
		return adjustedTotal;
	}

	public void setAdjustedTotal(Double adjustedTotal) {
		this.adjustedTotal = adjustedTotal;
	}

	private Double subTotalAmount = 0.0;

	public Double getSubTotalAmount() {
		return subTotalAmount;
	}

	public Double getSubtotalAmount() {
		return subTotalAmount;
	}

	public void setSubTotalAmount(Double subTotalAmount) {
		this.subTotalAmount = subTotalAmount;
	}

	public String getNameDisplay() {
		return name;
	}

	public boolean isLabDoctorFee() {
		return getBooleanProperty("labDoctorFee");
	}

	public boolean isApplyDiscountOnDoctorFee() {
		return getBooleanProperty("applyDiscountOnDoctorFee");
	}

	public void putApplyDiscountOnDoctorFee(Boolean apply) {
		putProperty("applyDiscountOnDoctorFee", apply);
	}

	public void putDoctorFeePayableAmount(double amount) {
		putProperty("doctorFeePayableAmount", amount);
	}

	/**
	 * The price for this modifier's multiplier, looked up by the id kept in its multiplier name.
	 */
	public Double getMultiplierPrice(double price) {
		Multiplier multiplier = multiplierName == null ? null : DataProvider.get().getMultiplierById(multiplierName);
		return multiplier == null ? price : price * multiplier.getRate() / 100;
	}

	/**
	 * Keeps the taxes, with their amounts, in the stored form.
	 */
	public void buildTaxes() {
		addProperty("taxes", new Gson().toJson(taxes));
	}

	public void calculatePrice() {
		PriceCalcRegistry.ticketItemModifierCalc.calculatePrice(this);
	}
}
