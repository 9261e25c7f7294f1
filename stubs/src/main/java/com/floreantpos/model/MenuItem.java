/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import com.floreantpos.model.util.pricecalc.PriceCalcRegistry;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuItem extends BaseModel {
	private boolean variant;
	private MenuItem parentMenuItem;
	private boolean comboItem;
	private String displayName;
	private String translatedName;
	private String productType;
	private InventoryUnit unit;
	private Double price = 0.0;
	private Map<String, Double> onlinePrices = new HashMap<>();
	private Double cost = 0.0;
	private Double variantCost = 0.0;
	private boolean editablePrice;
	private List<InventoryStockUnit> stockUnits;
	private TaxGroup taxGroup;
	private List<Discount> discounts;
	private List<TestItem> testItems;
	private List<ComboGroup> comboGroups;
	private boolean basePriceForComboItem;
	private boolean baseAndGroupPriceForComboItem;
	private boolean modifiablePriceForComboItem;
	private boolean highestPricedComboItem;
	private boolean labDoctorRequired;
	private double labDoctorFee;
	private boolean priceIncludesDoctorFee;
	private boolean service;
	private String serviceType;
	private String paymentType;
	private boolean customerRequired;
	private Double doctorFeeRate = 0.0;
	private String doctorFeeType;
	private boolean allowDrFeeBeforeLabwork;
	private Double b2bPrice = 0.0;
	private String rfOnReportType;
	private String rfRateOnReport;
	private String reportType;
	private FoldType foldType = FoldType.NONE;
	private String plainReportResultTemplate;
	private String headerNote;
	private String reportDescription;
	private String specimenId;
	private String labTestRoomNo;
	private String labTestMethod;
	private boolean patientRequired;
	private boolean sampleCollectionNeeded;
	private String brandId;
	private String menuGroupId;
	private String menuGroupName;
	private String menuCategoryId;
	private String menuCategoryName;
	private boolean serviceChargeApplicable;
	private Double serviceCharge = 0.0;
	private boolean taxOnServiceCharge;
	private boolean allowUnitSelection;
	private boolean allowUnitWiseSelection;
	private boolean fractionalUnit;
	private boolean inventoryItem;
	private boolean shouldPrintToKitchen;
	private boolean printKitchenSticker;
	private boolean beverage;
	private String printerGroup;
	private boolean ticketDiscountApplicable = true;
	private String reportGroupId;
	private Integer preparationTime;
	private boolean fixedAsset;
	private boolean includeInSales = true;
	private boolean sharedItem;
	private String sharingRule;
	private Boolean requiredShipping = false;
	private Boolean shipped = false;
	private Date shippedDate;
	private String description;
	private Integer warrantyDuration;
	private String warrantyDurationType;
	private boolean hasModifiers;

	public boolean isVariant() {
		return variant;
	}

	public void setVariant(boolean variant) {
		this.variant = variant;
	}

	public MenuItem getParentMenuItem() {
		return parentMenuItem;
	}

	public void setParentMenuItem(MenuItem parentMenuItem) {
		this.parentMenuItem = parentMenuItem;
	}

	public boolean isComboItem() {
		return comboItem;
	}

	public void setComboItem(boolean comboItem) {
		this.comboItem = comboItem;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTranslatedName() {
		return translatedName;
	}

	public void setTranslatedName(String translatedName) {
		this.translatedName = translatedName;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public InventoryUnit getUnit() {
		return unit;
	}

	public void setUnit(InventoryUnit unit) {
		this.unit = unit;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Map<String, Double> getOnlinePrices() {
		return onlinePrices;
	}

	public void setOnlinePrices(Map<String, Double> onlinePrices) {
		this.onlinePrices = onlinePrices;
	}

	public Double getCost() {
		return cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}

	public Double getVariantCost() {
		return variantCost;
	}

	public void setVariantCost(Double variantCost) {
		this.variantCost = variantCost;
	}

	public boolean isEditablePrice() {
		return editablePrice;
	}

	public void setEditablePrice(boolean editablePrice) {
		this.editablePrice = editablePrice;
	}

	public List<InventoryStockUnit> getStockUnits() {
		return stockUnits;
	}

	public void setStockUnits(List<InventoryStockUnit> stockUnits) {
		this.stockUnits = stockUnits;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public List<Discount> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(List<Discount> discounts) {
		this.discounts = discounts;
	}

	public List<TestItem> getTestItems() {
		return testItems;
	}

	public void setTestItems(List<TestItem> testItems) {
		this.testItems = testItems;
	}

	public List<ComboGroup> getComboGroups() {
		return comboGroups;
	}

	public void setComboGroups(List<ComboGroup> comboGroups) {
		this.comboGroups = comboGroups;
	}

	public boolean isBasePriceForComboItem() {
		return basePriceForComboItem;
	}

	public void setBasePriceForComboItem(boolean basePriceForComboItem) {
		this.basePriceForComboItem = basePriceForComboItem;
	}

	public boolean isBaseAndGroupPriceForComboItem() {
		return baseAndGroupPriceForComboItem;
	}

	public void setBaseAndGroupPriceForComboItem(boolean baseAndGroupPriceForComboItem) {
		this.baseAndGroupPriceForComboItem = baseAndGroupPriceForComboItem;
	}

	public boolean isModifiablePriceForComboItem() {
		return modifiablePriceForComboItem;
	}

	public void setModifiablePriceForComboItem(boolean modifiablePriceForComboItem) {
		this.modifiablePriceForComboItem = modifiablePriceForComboItem;
	}

	public boolean isHighestPricedComboItem() {
		return highestPricedComboItem;
	}

	public void setHighestPricedComboItem(boolean highestPricedComboItem) {
		this.highestPricedComboItem = highestPricedComboItem;
	}

	public boolean isLabDoctorRequired() {
		return labDoctorRequired;
	}

	public void setLabDoctorRequired(boolean labDoctorRequired) {
		this.labDoctorRequired = labDoctorRequired;
	}

	public double getLabDoctorFee() {
		return labDoctorFee;
	}

	public void setLabDoctorFee(double labDoctorFee) {
		this.labDoctorFee = labDoctorFee;
	}

	public boolean isPriceIncludesDoctorFee() {
		return priceIncludesDoctorFee;
	}

	public void setPriceIncludesDoctorFee(boolean priceIncludesDoctorFee) {
		this.priceIncludesDoctorFee = priceIncludesDoctorFee;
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

	public Double getDoctorFeeRate() {
		return doctorFeeRate;
	}

	public void setDoctorFeeRate(Double doctorFeeRate) {
		this.doctorFeeRate = doctorFeeRate;
	}

	public String getDoctorFeeType() {
		return doctorFeeType;
	}

	public void setDoctorFeeType(String doctorFeeType) {
		this.doctorFeeType = doctorFeeType;
	}

	public boolean isAllowDrFeeBeforeLabwork() {
		return allowDrFeeBeforeLabwork;
	}

	public void setAllowDrFeeBeforeLabwork(boolean allowDrFeeBeforeLabwork) {
		this.allowDrFeeBeforeLabwork = allowDrFeeBeforeLabwork;
	}

	public Double getB2bPrice() {
		return b2bPrice;
	}

	public void setB2bPrice(Double b2bPrice) {
		this.b2bPrice = b2bPrice;
	}

	public String getRfOnReportType() {
		return rfOnReportType;
	}

	public void setRfOnReportType(String rfOnReportType) {
		this.rfOnReportType = rfOnReportType;
	}

	public String getRfRateOnReport() {
		return rfRateOnReport;
	}

	public void setRfRateOnReport(String rfRateOnReport) {
		this.rfRateOnReport = rfRateOnReport;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public FoldType getFoldType() {
		return foldType;
	}

	public void setFoldType(FoldType foldType) {
		this.foldType = foldType;
	}

	public String getPlainReportResultTemplate() {
		return plainReportResultTemplate;
	}

	public void setPlainReportResultTemplate(String plainReportResultTemplate) {
		this.plainReportResultTemplate = plainReportResultTemplate;
	}

	public String getHeaderNote() {
		return headerNote;
	}

	public void setHeaderNote(String headerNote) {
		this.headerNote = headerNote;
	}

	public String getReportDescription() {
		return reportDescription;
	}

	public void setReportDescription(String reportDescription) {
		this.reportDescription = reportDescription;
	}

	public String getSpecimenId() {
		return specimenId;
	}

	public void setSpecimenId(String specimenId) {
		this.specimenId = specimenId;
	}

	public String getLabTestRoomNo() {
		return labTestRoomNo;
	}

	public void setLabTestRoomNo(String labTestRoomNo) {
		this.labTestRoomNo = labTestRoomNo;
	}

	public String getLabTestMethod() {
		return labTestMethod;
	}

	public void setLabTestMethod(String labTestMethod) {
		this.labTestMethod = labTestMethod;
	}

	public boolean isPatientRequired() {
		return patientRequired;
	}

	public void setPatientRequired(boolean patientRequired) {
		this.patientRequired = patientRequired;
	}

	public boolean isSampleCollectionNeeded() {
		return sampleCollectionNeeded;
	}

	public void setSampleCollectionNeeded(boolean sampleCollectionNeeded) {
		this.sampleCollectionNeeded = sampleCollectionNeeded;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getMenuGroupId() {
		return menuGroupId;
	}

	public void setMenuGroupId(String menuGroupId) {
		this.menuGroupId = menuGroupId;
	}

	public String getMenuGroupName() {
		return menuGroupName;
	}

	public void setMenuGroupName(String menuGroupName) {
		this.menuGroupName = menuGroupName;
	}

	public String getMenuCategoryId() {
		return menuCategoryId;
	}

	public void setMenuCategoryId(String menuCategoryId) {
		this.menuCategoryId = menuCategoryId;
	}

	public String getMenuCategoryName() {
		return menuCategoryName;
	}

	public void setMenuCategoryName(String menuCategoryName) {
		this.menuCategoryName = menuCategoryName;
	}

	public boolean isServiceChargeApplicable() {
		return serviceChargeApplicable;
	}

	public void setServiceChargeApplicable(boolean serviceChargeApplicable) {
		this.serviceChargeApplicable = serviceChargeApplicable;
	}

	public Double getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(Double serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	public boolean isTaxOnServiceCharge() {
		return taxOnServiceCharge;
	}

	public void setTaxOnServiceCharge(boolean taxOnServiceCharge) {
		this.taxOnServiceCharge = taxOnServiceCharge;
	}

	public boolean isAllowUnitSelection() {
		return allowUnitSelection;
	}

	public void setAllowUnitSelection(boolean allowUnitSelection) {
		this.allowUnitSelection = allowUnitSelection;
	}

	public boolean isAllowUnitWiseSelection() {
		return allowUnitWiseSelection;
	}

	public void setAllowUnitWiseSelection(boolean allowUnitWiseSelection) {
		this.allowUnitWiseSelection = allowUnitWiseSelection;
	}

	public boolean isFractionalUnit() {
		return fractionalUnit;
	}

	public void setFractionalUnit(boolean fractionalUnit) {
		this.fractionalUnit = fractionalUnit;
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

	public String getPrinterGroup() {
		return printerGroup;
	}

	public void setPrinterGroup(String printerGroup) {
		this.printerGroup = printerGroup;
	}

	public boolean isTicketDiscountApplicable() {
		return ticketDiscountApplicable;
	}

	public void setTicketDiscountApplicable(boolean ticketDiscountApplicable) {
		this.ticketDiscountApplicable = ticketDiscountApplicable;
	}

	public String getReportGroupId() {
		return reportGroupId;
	}

	public void setReportGroupId(String reportGroupId) {
		this.reportGroupId = reportGroupId;
	}

	public Integer getPreparationTime() {
		return preparationTime;
	}

	public void setPreparationTime(Integer preparationTime) {
		this.preparationTime = preparationTime;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getWarrantyDuration() {
		return warrantyDuration;
	}

	public void setWarrantyDuration(Integer warrantyDuration) {
		this.warrantyDuration = warrantyDuration;
	}

	public String getWarrantyDurationType() {
		return warrantyDurationType;
	}

	public void setWarrantyDurationType(String warrantyDurationType) {
		this.warrantyDurationType = warrantyDurationType;
	}

	public boolean isHasModifiers() {
		return hasModifiers;
	}

	public void setHasModifiers(boolean hasModifiers) {
		this.hasModifiers = hasModifiers;
	}

	public boolean hasModifiers() {
		return hasModifiers;
	}

	public String getUnitId() {
		return unit == null ? null : unit.getId();
	}

	public Double getItemCost() {
		return cost;
	}

	public List<InventoryStockUnit> getVariantStockUnits() {
		return stockUnits;
	}

	/**
	 * The online price for the outlet, or the menu price where the outlet has none.
	 */
	public Double getOnlinePrice(String outletId) {
		return onlinePrices.getOrDefault(outletId, price);
	}

	public double getUnitQuantity(IUnit sourceUnit, IUnit destinationUnit) {
		return PriceCalcRegistry.dataUtilCalc.getUnitQuantity(sourceUnit, destinationUnit, this);
	}

	/**
	 * The units the item sells in: its unit or its unit group, and its stock units.
	 */
	public List<IUnit> getUnits() {
		return PriceCalcRegistry.dataUtilCalc.getUnits(this, true, false, false);
	}

	public void setTicketItemUnitPriceAndCost(TicketItem ticketItem, MenuItem menuItem, IUnit unit, Ticket ticket, boolean checkEditablePrice) {
		PriceCalcRegistry.dataUtilCalc.setTicketItemUnitPriceAndCost(menuItem, ticketItem, unit, ticket, checkEditablePrice, false);
	}
}
