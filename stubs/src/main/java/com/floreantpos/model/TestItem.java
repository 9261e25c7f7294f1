/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class TestItem extends BaseModel {
	private Integer sortOrder;

	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}
}
