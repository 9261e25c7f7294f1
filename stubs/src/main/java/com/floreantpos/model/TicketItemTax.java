/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import java.util.ArrayList;
import java.util.List;

public class TicketItemTax extends BaseModel {
	private String name;
	private Double rate = 0.0;
	private Double taxAmount = 0.0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public Double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	/**
	 * Ticket item taxes for each tax of the group; none without a group.
	 */
	static List<TicketItemTax> of(TaxGroup taxGroup) {
		List<TicketItemTax> ticketItemTaxes = new ArrayList<>();
		if (taxGroup != null) {
			for (Tax tax : taxGroup.getTaxes()) {
				TicketItemTax ticketItemTax = new TicketItemTax();
				ticketItemTax.setId(tax.getId());
				ticketItemTax.setName(tax.getName());
				ticketItemTax.setRate(tax.getRate());
				ticketItemTaxes.add(ticketItemTax);
			}
		}
		return ticketItemTaxes;
	}
}
