/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import com.floreantpos.model.ext.LabWorkStatus;
import com.floreantpos.model.util.DataProvider;
import com.floreantpos.model.util.ServiceChargeType;
import com.floreantpos.model.util.pricecalc.PriceCalcRegistry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

/**
 * Holds a ticket line as plain fields with getters and setters, plus named extras written through
 * the base model's property methods. The only arithmetic done in place is small: net sales are
 * subtotalAmount minus adjustedDiscount, the discountable subtotal is the whole subtotalAmount,
 * and the doctor fee adds each direct combo item's fee without going deeper. Pricing and voiding
 * are handed to the calculator that PriceCalcRegistry picks by dataVersion. Taxes are saved as
 * Gson JSON in a property, while discounts are saved as a JSON array string in discountsProperty.
 */
public class TicketItem extends BaseModel {
	private Integer dataVersion;
	private transient Ticket ticket;
	private String menuItemId;
	private MenuItem menuItem;
	private String name;
	private String productType;
	private String brandId;
	private String groupId;
	private String groupName;
	private String categoryId;
	private String categoryName;
	private String reportGroupId;
	private String printerGroup;
	private boolean comboItem;
	private boolean fractionalUnit;
	private boolean unitSelection;
	private boolean inventoryItem;
	private boolean shouldPrintToKitchen;
	private boolean printKitchenSticker;
	private boolean beverage;
	private boolean fixedAsset;
	private boolean includeInSales;
	private boolean sharedItem;
	private String sharingRule;
	private Boolean requiredShipping;
	private Boolean shipped;
	private Date shippedDate;
	private boolean service;
	private String serviceType;
	private String paymentType;
	private boolean customerRequired;
	private boolean treatAsSeat;
	private Double quantity = 0.0;
	private Double unitPrice = 0.0;
	private Double unitCost = 0.0;
	private String unitName;
	private String unitType;
	private boolean taxIncluded;
	private boolean taxOnServiceCharge;
	private Boolean serviceChargeApplicable = false;
	private boolean serviceChargeRefundable;
	private Double serviceChargeRate = 0.0;
	private boolean ticketDiscountApplicable = true;
	private List<TicketItemTax> taxes;
	private List<TicketItemDiscount> discounts;
	private String discountsProperty;
	private List<TicketItemModifier> ticketItemModifiers;
	private List<TicketItem> comboItems;
	private List<TestItem> testItems;
	private Date deliveryDate;
	private LabWorkStatus labWorkStatusValue;
	private boolean labDoctorRequired;
	private String labDoctorId;
	private Double labDoctorFee = 0.0;
	private Double labDoctorFeePaidAmount;
	private boolean labDoctorFeePaid;
	private boolean priceIncludesDoctorFee;
	private boolean allowDrFeeBeforeLabwork;
	private Double totalCost = 0.0;
	private Double totalCostWithoutModifiers = 0.0;
	private Double subtotalAmount = 0.0;
	private Double subtotalAmountWithoutModifiers = 0.0;
	private Double discountAmount = 0.0;
	private Double discountWithoutModifiers = 0.0;
	private Double taxAmount = 0.0;
	private Double taxAmountWithoutModifiers = 0.0;
	private Double taxExemptAmount = 0.0;
	private Double serviceCharge = 0.0;
	private Double serviceChargeWithoutModifiers = 0.0;
	private Double totalAmount = 0.0;
	private Double totalAmountWithoutModifiers = 0.0;
	private Double adjustedUnitPrice = 0.0;
	private Double adjustedDiscount = 0.0;
	private Double adjustedDiscountWithoutModifiers = 0.0;
	private Double adjustedSubtotal = 0.0;
	private Double adjustedSubtotalWithoutModifiers = 0.0;
	private Double adjustedTax = 0.0;
	private Double adjustedTaxWithoutModifiers = 0.0;
	private Double adjustedTotal = 0.0;
	private Double adjustedTotalWithoutModifiers = 0.0;
	private Double referrerFeeOnReport = 0.0;
	private Double referrerFeeOnNetSales = 0.0;
	private Double unitPriceWithoutModifierAfterDiscount;
	private boolean voided;
	private String voidedItemId;
	private String voidReason;
	private boolean itemWasted;
	private Date createDate;
	private Date voidDate;
	private Double inventoryAdjustQty = 0.0;
	private Boolean printedToKitchen = false;
	private boolean cloudSynced;
	private boolean hasSyncError;

	public Integer getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(Integer dataVersion) {
		this.dataVersion = dataVersion;
	}

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public String getMenuItemId() {
		return menuItemId;
	}

	public void setMenuItemId(String menuItemId) {
		this.menuItemId = menuItemId;
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getReportGroupId() {
		return reportGroupId;
	}

	public void setReportGroupId(String reportGroupId) {
		this.reportGroupId = reportGroupId;
	}

	public String getPrinterGroup() {
		return printerGroup;
	}

	public void setPrinterGroup(String printerGroup) {
		this.printerGroup = printerGroup;
	}

	public boolean isComboItem() {
		return comboItem;
	}

	public void setComboItem(boolean comboItem) {
		this.comboItem = comboItem;
	}

	public boolean isFractionalUnit() {
		return fractionalUnit;
	}

	public void setFractionalUnit(boolean fractionalUnit) {
		this.fractionalUnit = fractionalUnit;
	}

	public boolean isUnitSelection() {
		return unitSelection;
	}

	public void setUnitSelection(boolean unitSelection) {
		this.unitSelection = unitSelection;
	}

	public boolean isInventoryItem() {
		return inventoryItem;
	}

	public void setInventoryItem(boolean inventoryItem) {
		this.inventoryItem = inventoryItem;
	}

	public boolean isShouldPrintToKitchen() {
		return shouldPrintToKitchen;
	}

	public void setShouldPrintToKitchen(boolean shouldPrintToKitchen) {
		this.shouldPrintToKitchen = shouldPrintToKitchen;
	}

	public boolean isPrintKitchenSticker() {
		return printKitchenSticker;
	}

	public void setPrintKitchenSticker(boolean printKitchenSticker) {
		this.printKitchenSticker = printKitchenSticker;
	}

	public boolean isBeverage() {
		return beverage;
	}

	public void setBeverage(boolean beverage) {
		this.beverage = beverage;
	}

	public boolean isFixedAsset() {
		return fixedAsset;
	}

	public void setFixedAsset(boolean fixedAsset) {
		this.fixedAsset = fixedAsset;
	}

	public boolean isIncludeInSales() {
		return includeInSales;
	}

	public void setIncludeInSales(boolean includeInSales) {
		this.includeInSales = includeInSales;
	}

	public boolean isSharedItem() {
		return sharedItem;
	}

	public void setSharedItem(boolean sharedItem) {
		this.sharedItem = sharedItem;
	}

	public String getSharingRule() {
		return sharingRule;
	}

	public void setSharingRule(String sharingRule) {
		this.sharingRule = sharingRule;
	}

	public Boolean getRequiredShipping() {
		return requiredShipping;
	}

	public void setRequiredShipping(Boolean requiredShipping) {
		this.requiredShipping = requiredShipping;
	}

	public Boolean getShipped() {
		return shipped;
	}

	public void setShipped(Boolean shipped) {
		this.shipped = shipped;
	}

	public Date getShippedDate() {
		return shippedDate;
	}

	public void setShippedDate(Date shippedDate) {
		this.shippedDate = shippedDate;
	}

	public boolean isService() {
		return service;
	}

	public void setService(boolean service) {
		this.service = service;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public boolean isCustomerRequired() {
		return customerRequired;
	}

	public void setCustomerRequired(boolean customerRequired) {
		this.customerRequired = customerRequired;
	}

	public boolean isTreatAsSeat() {
		return treatAsSeat;
	}

	public void setTreatAsSeat(boolean treatAsSeat) {
		this.treatAsSeat = treatAsSeat;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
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

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public boolean isTaxIncluded() {
		return taxIncluded;
	}

	public void setTaxIncluded(boolean taxIncluded) {
		this.taxIncluded = taxIncluded;
	}

	public boolean isTaxOnServiceCharge() {
		return taxOnServiceCharge;
	}

	public void setTaxOnServiceCharge(boolean taxOnServiceCharge) {
		this.taxOnServiceCharge = taxOnServiceCharge;
	}

	public Boolean isServiceChargeApplicable() {
		return serviceChargeApplicable;
	}

	public void setServiceChargeApplicable(Boolean serviceChargeApplicable) {
		this.serviceChargeApplicable = serviceChargeApplicable;
	}

	public boolean isServiceChargeRefundable() {
		return serviceChargeRefundable;
	}

	public void setServiceChargeRefundable(boolean serviceChargeRefundable) {
		this.serviceChargeRefundable = serviceChargeRefundable;
	}

	public Double getServiceChargeRate() {
		return serviceChargeRate;
	}

	public void setServiceChargeRate(Double serviceChargeRate) {
		this.serviceChargeRate = serviceChargeRate;
	}

	public boolean isTicketDiscountApplicable() {
		return ticketDiscountApplicable;
	}

	public void setTicketDiscountApplicable(boolean ticketDiscountApplicable) {
		this.ticketDiscountApplicable = ticketDiscountApplicable;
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

	public String getDiscountsProperty() {
		return discountsProperty;
	}

	public void setDiscountsProperty(String discountsProperty) {
		this.discountsProperty = discountsProperty;
	}

	public List<TicketItemModifier> getTicketItemModifiers() {
		return ticketItemModifiers;
	}

	public void setTicketItemModifiers(List<TicketItemModifier> ticketItemModifiers) {
		this.ticketItemModifiers = ticketItemModifiers;
	}

	public List<TicketItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<TicketItem> comboItems) {
		this.comboItems = comboItems;
	}

	public List<TestItem> getTestItems() {
		return testItems;
	}

	public void setTestItems(List<TestItem> testItems) {
		this.testItems = testItems;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public LabWorkStatus getLabWorkStatusValue() {
		return labWorkStatusValue;
	}

	public void setLabWorkStatusValue(LabWorkStatus labWorkStatusValue) {
		this.labWorkStatusValue = labWorkStatusValue;
	}

	public boolean isLabDoctorRequired() {
		return labDoctorRequired;
	}

	public void setLabDoctorRequired(boolean labDoctorRequired) {
		this.labDoctorRequired = labDoctorRequired;
	}

	public String getLabDoctorId() {
		return labDoctorId;
	}

	public void setLabDoctorId(String labDoctorId) {
		this.labDoctorId = labDoctorId;
	}

	public Double getLabDoctorFee() {
		return labDoctorFee;
	}

	public void setLabDoctorFee(Double labDoctorFee) {
		this.labDoctorFee = labDoctorFee;
	}

	public Double getLabDoctorFeePaidAmount() {
		return labDoctorFeePaidAmount;
	}

	public void setLabDoctorFeePaidAmount(Double labDoctorFeePaidAmount) {
		this.labDoctorFeePaidAmount = labDoctorFeePaidAmount;
	}

	public boolean isLabDoctorFeePaid() {
		return labDoctorFeePaid;
	}

	public void setLabDoctorFeePaid(boolean labDoctorFeePaid) {
		this.labDoctorFeePaid = labDoctorFeePaid;
	}

	public boolean isPriceIncludesDoctorFee() {
		return priceIncludesDoctorFee;
	}

	public void setPriceIncludesDoctorFee(boolean priceIncludesDoctorFee) {
		this.priceIncludesDoctorFee = priceIncludesDoctorFee;
	}

	public boolean isAllowDrFeeBeforeLabwork() {
		return allowDrFeeBeforeLabwork;
	}

	public void setAllowDrFeeBeforeLabwork(boolean allowDrFeeBeforeLabwork) {
		this.allowDrFeeBeforeLabwork = allowDrFeeBeforeLabwork;
	}

	public Double getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(Double totalCost) {
		this.totalCost = totalCost;
	}

	public Double getTotalCostWithoutModifiers() {
		return totalCostWithoutModifiers;
	}

	public void setTotalCostWithoutModifiers(Double totalCostWithoutModifiers) {
		this.totalCostWithoutModifiers = totalCostWithoutModifiers;
	}

	public Double getSubtotalAmount() {
		return subtotalAmount;
	}

	public void setSubtotalAmount(Double subtotalAmount) {
		this.subtotalAmount = subtotalAmount;
	}

	public Double getSubtotalAmountWithoutModifiers() {
		return subtotalAmountWithoutModifiers;
	}

	public void setSubtotalAmountWithoutModifiers(Double subtotalAmountWithoutModifiers) {
		this.subtotalAmountWithoutModifiers = subtotalAmountWithoutModifiers;
	}

	public Double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(Double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public Double getDiscountWithoutModifiers() {
		return discountWithoutModifiers;
	}

	public void setDiscountWithoutModifiers(Double discountWithoutModifiers) {
		this.discountWithoutModifiers = discountWithoutModifiers;
	}

	public Double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public Double getTaxAmountWithoutModifiers() {
		return taxAmountWithoutModifiers;
	}

	public void setTaxAmountWithoutModifiers(Double taxAmountWithoutModifiers) {
		this.taxAmountWithoutModifiers = taxAmountWithoutModifiers;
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

	public Double getServiceChargeWithoutModifiers() {
		return serviceChargeWithoutModifiers;
	}

	public void setServiceChargeWithoutModifiers(Double serviceChargeWithoutModifiers) {
		this.serviceChargeWithoutModifiers = serviceChargeWithoutModifiers;
	}

	public Double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public Double getTotalAmountWithoutModifiers() {
		return totalAmountWithoutModifiers;
	}

	public void setTotalAmountWithoutModifiers(Double totalAmountWithoutModifiers) {
		this.totalAmountWithoutModifiers = totalAmountWithoutModifiers;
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

	public Double getAdjustedDiscountWithoutModifiers() {
		return adjustedDiscountWithoutModifiers;
	}

	public void setAdjustedDiscountWithoutModifiers(Double adjustedDiscountWithoutModifiers) {
		this.adjustedDiscountWithoutModifiers = adjustedDiscountWithoutModifiers;
	}

	public Double getAdjustedSubtotal() {
		return adjustedSubtotal;
	}

	public void setAdjustedSubtotal(Double adjustedSubtotal) {
		this.adjustedSubtotal = adjustedSubtotal;
	}

	public Double getAdjustedSubtotalWithoutModifiers() {
		return adjustedSubtotalWithoutModifiers;
	}

	public void setAdjustedSubtotalWithoutModifiers(Double adjustedSubtotalWithoutModifiers) {
		this.adjustedSubtotalWithoutModifiers = adjustedSubtotalWithoutModifiers;
	}

	public Double getAdjustedTax() {
		return adjustedTax;
	}

	public void setAdjustedTax(Double adjustedTax) {
		this.adjustedTax = adjustedTax;
	}

	public Double getAdjustedTaxWithoutModifiers() {
		return adjustedTaxWithoutModifiers;
	}

	public void setAdjustedTaxWithoutModifiers(Double adjustedTaxWithoutModifiers) {
		this.adjustedTaxWithoutModifiers = adjustedTaxWithoutModifiers;
	}

	public Double getAdjustedTotal() {
		return adjustedTotal;
	}

	public void setAdjustedTotal(Double adjustedTotal) {
		this.adjustedTotal = adjustedTotal;
	}

	public Double getAdjustedTotalWithoutModifiers() {
		return adjustedTotalWithoutModifiers;
	}

	public void setAdjustedTotalWithoutModifiers(Double adjustedTotalWithoutModifiers) {
		this.adjustedTotalWithoutModifiers = adjustedTotalWithoutModifiers;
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

	public Double getUnitPriceWithoutModifierAfterDiscount() {
		return unitPriceWithoutModifierAfterDiscount;
	}

	public void setUnitPriceWithoutModifierAfterDiscount(Double unitPriceWithoutModifierAfterDiscount) {
		this.unitPriceWithoutModifierAfterDiscount = unitPriceWithoutModifierAfterDiscount;
	}

	public boolean isVoided() {
		return voided;
	}

	public void setVoided(boolean voided) {
		this.voided = voided;
	}

	public String getVoidedItemId() {
		return voidedItemId;
	}

	public void setVoidedItemId(String voidedItemId) {
		this.voidedItemId = voidedItemId;
	}

	public String getVoidReason() {
		return voidReason;
	}

	public void setVoidReason(String voidReason) {
		this.voidReason = voidReason;
	}

	public boolean isItemWasted() {
		return itemWasted;
	}

	public void setItemWasted(boolean itemWasted) {
		this.itemWasted = itemWasted;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getVoidDate() {
		return voidDate;
	}

	public void setVoidDate(Date voidDate) {
		this.voidDate = voidDate;
	}

	public Double getInventoryAdjustQty() {
		return inventoryAdjustQty;
	}

	public void setInventoryAdjustQty(Double inventoryAdjustQty) {
		this.inventoryAdjustQty = inventoryAdjustQty;
	}

	public Boolean isPrintedToKitchen() {
		return printedToKitchen;
	}

	public void setPrintedToKitchen(Boolean printedToKitchen) {
		this.printedToKitchen = printedToKitchen;
	}

	public boolean isCloudSynced() {
		return cloudSynced;
	}

	public void setCloudSynced(boolean cloudSynced) {
		this.cloudSynced = cloudSynced;
	}

	public boolean isHasSyncError() {
		return hasSyncError;
	}

	public void setHasSyncError(boolean hasSyncError) {
		this.hasSyncError = hasSyncError;
	}

	public void putReportType(String reportType) {
		putProperty("reportType", reportType);
	}

	public void putFoldType(String foldType) {
		putProperty("foldType", foldType);
	}

	public void putPlainReportResultTemplate(String template) {
		putProperty("plainReportResultTemplate", template);
	}

	public void putHeaderNote(String headerNote) {
		putProperty("headerNote", headerNote);
	}

	public void putReportDescription(String description) {
		putProperty("reportDescription", description);
	}

	public void putSpecimen(Specimen specimen) {
		putProperty("specimenId", specimen == null ? null : specimen.getId());
	}

	public void putLabTestRoomNo(String roomNo) {
		putProperty("labTestRoomNo", roomNo);
	}

	public void putLabTestMethod(String method) {
		putProperty("labTestMethod", method);
	}

	public void putDescription(String description) {
		putProperty("description", description);
	}

	public void putWarrantyDuration(Integer duration) {
		putProperty("warrantyDuration", duration);
	}

	public void putWarrantyDurationType(String durationType) {
		putProperty("warrantyDurationType", durationType);
	}

	public void putPatientRequired(boolean required) {
		putProperty("patientRequired", required);
	}

	public void putSampleCollectionNeeded(boolean needed) {
		putProperty("sampleCollectionNeeded", needed);
	}

	public void putDoctorFeeDiscountAmount(double amount) {
		putProperty("doctorFeeDiscountAmount", amount);
	}

	public void putDoctorFeeRate(Double rate) {
		putProperty("doctorFeeRate", rate);
	}

	public double getDoctorFeeRate() {
		return getDoubleProperty("doctorFeeRate");
	}

	public void putDoctorFeeType(String type) {
		putProperty("doctorFeeType", type);
	}

	public void putRfRateOnReport(double rate) {
		putProperty("rfRateOnReport", rate);
	}

	public double getRfRateOnReport() {
		return getDoubleProperty("rfRateOnReport");
	}

	public boolean hasRfRateOnReport() {
		return StringUtils.isNotBlank(getProperty("rfRateOnReport"));
	}

	public void putRfOnReportType(String type) {
		putProperty("rfOnReportType", type);
	}

	public String getRfOnReportType() {
		return getProperty("rfOnReportType");
	}

	public ServiceChargeType getDoctorFeeType() {
		String type = getProperty("doctorFeeType");
		// A blank or missing property gives null; any other text must match a ServiceChargeType
		// constant name exactly, or Enum.valueOf throws IllegalArgumentException.
		return StringUtils.isBlank(type) ? null : ServiceChargeType.valueOf(type);
	}

	/**
	 * A return is kept in the "returned" property.
	 */
	public void setReturned(boolean returned) {
		putProperty("returned", returned);
	}

	public boolean isReturned() {
		return getBooleanProperty("returned");
	}

	public boolean isItemReturned() {
		return isReturned();
	}

	public boolean isHasModifiers() {
		return ticketItemModifiers != null && !ticketItemModifiers.isEmpty();
	}

	public boolean isInventoryAdjusted() {
		// The Double is unboxed for the comparison, so only a non-null, nonzero quantity counts:
		// 0.0 and null both give false.
		return inventoryAdjustQty != null && inventoryAdjustQty != 0;
	}

	/**
	 * Referrer commission is figured on items of a ticket that has a referrer.
	 */
	public boolean isRFCalculationApplicable() {
		return ticket != null && StringUtils.isNotBlank(ticket.getReferrerId());
	}

	/**
	 * The part of the subtotal that ticket discounts apply to.
	 */
	public double getDiscountableSubtotal() {
		return subtotalAmount;
	}

	public double getNetsales() {
		return subtotalAmount - adjustedDiscount;
	}

	public double getLabDoctorFeeIncludingComboItem() {
		double fee = labDoctorFee;
		if (comboItems != null) {
			for (TicketItem comboItem : comboItems) {
				// Only the direct combo items are added, so a combo inside a combo adds its own
				// labDoctorFee but not its children's; a null labDoctorFee here would throw on
				// unboxing.
				fee += comboItem.getLabDoctorFee();
			}
		}
		return fee;
	}

	public TicketItemModifier getLabDoctorFeeModifier() {
		if (ticketItemModifiers != null) {
			for (TicketItemModifier modifier : ticketItemModifiers) {
				if (modifier.isLabDoctorFee()) {
					return modifier;
				}
			}
		}
		return null;
	}

	public void addToticketItemModifiers(TicketItemModifier modifier) {
		if (ticketItemModifiers == null) {
			ticketItemModifiers = new ArrayList<>();
		}
		ticketItemModifiers.add(modifier);
	}

	public void addTodiscounts(TicketItemDiscount discount) {
		if (discounts == null) {
			discounts = new ArrayList<>();
		}
		discounts.add(discount);
	}

	/**
	 * Keeps the taxes, with their amounts, in the stored form.
	 */
	public void buildTaxes() {
		addProperty("taxes", new Gson().toJson(taxes));
	}

	/**
	 * Keeps the discounts, with their amounts, in the stored form.
	 */
	public void buildDiscounts() {
		JSONArray jsonArray = new JSONArray();
		if (discounts != null) {
			for (TicketItemDiscount discount : discounts) {
				jsonArray.put(discount.toJson());
			}
		}
		discountsProperty = jsonArray.toString();
	}

	/**
	 * A deep copy, with the same id, on the same ticket.
	 */
	public TicketItem cloneAsNew() {
		TicketItem copy = (TicketItem) SerializationUtils.clone(this);
		// The ticket field is transient, so the serialized copy comes back with it null; setting
		// it again keeps the copy on this ticket.
		copy.setTicket(ticket);
		return copy;
	}

	public void calculatePrice() {
		PriceCalcRegistry.ticketItemCalc(dataVersion).calculatePrice(this);
	}

	public void markVoided(String voidReason, boolean itemWasted, double quantity, boolean returned) {
		PriceCalcRegistry.ticketItemCalc(dataVersion).markVoided(this, voidReason, itemWasted, quantity, returned);
	}

	public void setVoidProperties(String voidReason, boolean wasted, double quantity) {
		// Passes this item's current printedToKitchen flag on, so the void keeps the kitchen state
		// the item already has.
		setVoidProperties(voidReason, wasted, quantity, printedToKitchen);
	}

	public void setVoidProperties(String voidReason, boolean wasted, double quantity, Boolean printedToKitchen) {
		PriceCalcRegistry.ticketItemCalc(dataVersion).setVoidProperties(this, voidReason, wasted, quantity, printedToKitchen,
				DataProvider.get().getCurrentUser());
	}
}
