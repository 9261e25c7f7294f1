/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class Outlet extends BaseModel {
	private boolean itemPriceIncludesTax;
	private Boolean applyDiscountOnDoctorFee = false;
	private TaxGroup taxGroup;

	public boolean isItemPriceIncludesTax() {
		return itemPriceIncludesTax;
	}

	public void setItemPriceIncludesTax(boolean itemPriceIncludesTax) {
		this.itemPriceIncludesTax = itemPriceIncludesTax;
	}

	public Boolean isApplyDiscountOnDoctorFee() {
		return applyDiscountOnDoctorFee;
	}

	public void setApplyDiscountOnDoctorFee(Boolean applyDiscountOnDoctorFee) {
		this.applyDiscountOnDoctorFee = applyDiscountOnDoctorFee;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}
}
