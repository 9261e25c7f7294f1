/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class PriceRule extends BaseModel {
	private Boolean deleted;
	private Boolean active;
	private String orderTypeId;
	private String departmentId;
	private String salesAreaId;
	private String priceShiftId;
	private String customerGroupId;
	private Boolean customerIsMember;
	private Integer priority;
	private String priceTableId;

	public Boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public String getOrderTypeId() {
		return orderTypeId;
	}

	public void setOrderTypeId(String orderTypeId) {
		this.orderTypeId = orderTypeId;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getSalesAreaId() {
		return salesAreaId;
	}

	public void setSalesAreaId(String salesAreaId) {
		this.salesAreaId = salesAreaId;
	}

	public String getPriceShiftId() {
		return priceShiftId;
	}

	public void setPriceShiftId(String priceShiftId) {
		this.priceShiftId = priceShiftId;
	}

	public String getCustomerGroupId() {
		return customerGroupId;
	}

	public void setCustomerGroupId(String customerGroupId) {
		this.customerGroupId = customerGroupId;
	}

	public Boolean getCustomerIsMember() {
		return customerIsMember;
	}

	public void setCustomerIsMember(Boolean customerIsMember) {
		this.customerIsMember = customerIsMember;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getPriceTableId() {
		return priceTableId;
	}

	public void setPriceTableId(String priceTableId) {
		this.priceTableId = priceTableId;
	}

	public static final String PROP_DELETED = "deleted";
	public static final String PROP_ACTIVE = "active";
	public static final String PROP_ORDER_TYPE_ID = "orderTypeId";
	public static final String PROP_DEPARTMENT_ID = "departmentId";
	public static final String PROP_SALES_AREA_ID = "salesAreaId";
	public static final String PROP_PRICE_SHIFT_ID = "priceShiftId";
	public static final String PROP_CUSTOMER_GROUP_ID = "customerGroupId";
	public static final String PROP_CUSTOMER_IS_MEMBER = "customerIsMember";
	public static final String PROP_PRIORITY = "priority";
	public static final String PROP_PRICE_TABLE_ID = "priceTableId";
}
