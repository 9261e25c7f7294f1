/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.dao;

import com.floreantpos.model.Customer;
import com.floreantpos.model.util.DataProvider;

public class CustomerDAO {
	private static CustomerDAO instance = new CustomerDAO();

	public static CustomerDAO getInstance() {
		return instance;
	}

	public Customer get(String id) {
		return (Customer) DataProvider.get().getObjectOf(Customer.class, id);
	}
}
