/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.util;

public enum ReferralCommissionType {
	STANDARD("Standard"), CATEGORY("Category"), GROUP("Group"), FIXEDAMOUNT("Fixed amount"), PERCENTAGE("Percentage"),
	GREATER_THAN_SALES_PRICE("Greater than sales price");

	private final String displayString;

	ReferralCommissionType(String displayString) {
		this.displayString = displayString;
	}

	public String getDisplayString() {
		return displayString;
	}

	/**
	 * A blank or unknown name is STANDARD.
	 */
	public static ReferralCommissionType fromName(String name) {
		for (ReferralCommissionType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return STANDARD;
	}
}
