/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class Store extends BaseModel {
	private boolean itemPriceIncludesTax;
	private boolean allowPenyRounding;
	private boolean enableFloridaTaxRule;

	public boolean isItemPriceIncludesTax() {
		return itemPriceIncludesTax;
	}

	public void setItemPriceIncludesTax(boolean itemPriceIncludesTax) {
		this.itemPriceIncludesTax = itemPriceIncludesTax;
	}

	public boolean isAllowPenyRounding() {
		return allowPenyRounding;
	}

	public void setAllowPenyRounding(boolean allowPenyRounding) {
		this.allowPenyRounding = allowPenyRounding;
	}

	public boolean isEnableFloridaTaxRule() {
		return enableFloridaTaxRule;
	}

	public void setEnableFloridaTaxRule(boolean enableFloridaTaxRule) {
		this.enableFloridaTaxRule = enableFloridaTaxRule;
	}
}
