/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

/**
 * Holds a ticket discount as plain fields with getters and setters only; this stub computes
 * nothing, so no minimum-amount check, coupon count or total is worked out here.
 */
public class TicketDiscount extends BaseModel {
	private String discountId;
	private String name;
	private Integer type = 0;
	private Integer originalType = 0;
	private Double value = 0.0;
	private Double originalValue;
	private Double minimumAmount = 0.0;
	private Double couponQuantity = 1.0;
	private Double totalDiscountAmount = 0.0;
	private transient Ticket ticket;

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

	public Double getTotalDiscountAmount() {
		return totalDiscountAmount;
	}

	public void setTotalDiscountAmount(Double totalDiscountAmount) {
		this.totalDiscountAmount = totalDiscountAmount;
	}

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}
}
