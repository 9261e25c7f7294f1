/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import com.floreantpos.model.util.pricecalc.PriceCalcRegistry;

import org.json.JSONObject;

public class TicketItemDiscount extends BaseModel {
	private String discountId;
	private String name;
	private Integer type = 0;
	private Integer originalType;
	private Double value = 0.0;
	private Double originalValue;
	private Double minimumAmount = 0.0;
	private Double couponQuantity = 1.0;
	private Double amount = 0.0;
	private Double amountWithoutModifiers = 0.0;
	private boolean autoApply;
	private Boolean applyIfDivisible = false;
	private Integer dataVersion;
	private TicketItem ticketItem;

	public String getDiscountId() {
		return discountId;
	}

	public void setDiscountId(String discountId) {
		this.discountId = discountId;
	}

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

	public Integer getOriginalType() {
		return originalType;
	}

	public void setOriginalType(Integer originalType) {
		this.originalType = originalType;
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

	public Double getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(Double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public Double getCouponQuantity() {
		return couponQuantity;
	}

	public void setCouponQuantity(Double couponQuantity) {
		this.couponQuantity = couponQuantity;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getAmountWithoutModifiers() {
		return amountWithoutModifiers;
	}

	public void setAmountWithoutModifiers(Double amountWithoutModifiers) {
		this.amountWithoutModifiers = amountWithoutModifiers;
	}

	public boolean isAutoApply() {
		return autoApply;
	}

	public void setAutoApply(boolean autoApply) {
		this.autoApply = autoApply;
	}

	public Boolean isApplyIfDivisible() {
		return applyIfDivisible;
	}

	public void setApplyIfDivisible(Boolean applyIfDivisible) {
		this.applyIfDivisible = applyIfDivisible;
	}

	public Integer getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(Integer dataVersion) {
		this.dataVersion = dataVersion;
	}

	public TicketItem getTicketItem() {
		return ticketItem;
	}

	public void setTicketItem(TicketItem ticketItem) {
		this.ticketItem = ticketItem;
	}

	public void putDiscountGivenByUser(User user) {
		putProperty("discountGivenByUser", user == null ? null : user.getId());
	}

	public double calculateDiscount(double subtotalAmount) {
		return PriceCalcRegistry.ticketItemDiscountCalc.calculateDiscount(this, subtotalAmount);
	}

	public JSONObject toJson() {
		return new JSONObject().put("discountId", discountId).put("name", name).put("type", type).put("originalType", originalType).put("value", value)
				.put("originalValue", originalValue).put("couponQuantity", couponQuantity).put("amount", amount);
	}
}
