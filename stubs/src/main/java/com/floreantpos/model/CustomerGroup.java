/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import java.util.HashSet;
import java.util.Set;

public class CustomerGroup extends BaseModel {
	private Set<Customer> customers = new HashSet<>();

	public Set<Customer> getCustomers() {
		return customers;
	}

	public void setCustomers(Set<Customer> customers) {
		this.customers = customers;
	}

	public static final String PROP_ID = "id";
}
