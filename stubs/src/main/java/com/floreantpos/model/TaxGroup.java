/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import java.util.ArrayList;
import java.util.List;

public class TaxGroup extends BaseModel {
	private List<Tax> taxes = new ArrayList<>();

	public List<Tax> getTaxes() {
		return taxes;
	}

	public void setTaxes(List<Tax> taxes) {
		this.taxes = taxes;
	}
}
