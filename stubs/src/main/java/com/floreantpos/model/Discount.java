/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import java.util.Date;

public class Discount extends BaseModel {
	private String name;
	private Integer type = 0;
	private Double value = 0.0;
	private Double originalValue;
	private Double minimumBuy = 0.0;
	private boolean autoApply;
	private boolean enabled = true;
	private Boolean applyIfDivisible = false;
	private Date expiryDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Double getOriginalValue() {
		return originalValue;
	}

	public void setOriginalValue(Double originalValue) {
		this.originalValue = originalValue;
	}

	public Double getMinimumBuy() {
		return minimumBuy;
	}

	public void setMinimumBuy(Double minimumBuy) {
		this.minimumBuy = minimumBuy;
	}

	public boolean isAutoApply() {
		return autoApply;
	}

	public void setAutoApply(boolean autoApply) {
		this.autoApply = autoApply;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Boolean isApplyIfDivisible() {
		return applyIfDivisible;
	}

	public void setApplyIfDivisible(Boolean applyIfDivisible) {
		this.applyIfDivisible = applyIfDivisible;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public boolean isExpired() {
		return expiryDate != null && expiryDate.before(new Date());
	}

	public static String getLoyaltyDiscountId() {
		return "loyalty";
	}
}
