/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class OrderType extends BaseModel {
	private Boolean serviceChargeApplicable = false;
	private TaxGroup forHereTaxGroup;
	private TaxGroup toGoTaxGroup;
	private TaxGroup defaultTaxGroup;

	public Boolean isServiceChargeApplicable() {
		return serviceChargeApplicable;
	}

	public void setServiceChargeApplicable(Boolean serviceChargeApplicable) {
		this.serviceChargeApplicable = serviceChargeApplicable;
	}

	public TaxGroup getForHereTaxGroup() {
		return forHereTaxGroup;
	}

	public void setForHereTaxGroup(TaxGroup forHereTaxGroup) {
		this.forHereTaxGroup = forHereTaxGroup;
	}

	public TaxGroup getToGoTaxGroup() {
		return toGoTaxGroup;
	}

	public void setToGoTaxGroup(TaxGroup toGoTaxGroup) {
		this.toGoTaxGroup = toGoTaxGroup;
	}

	public TaxGroup getDefaultTaxGroup() {
		return defaultTaxGroup;
	}

	public void setDefaultTaxGroup(TaxGroup defaultTaxGroup) {
		this.defaultTaxGroup = defaultTaxGroup;
	}
}
