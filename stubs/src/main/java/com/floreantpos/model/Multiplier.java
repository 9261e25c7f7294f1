/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public class Multiplier extends BaseModel {
	private String ticketPrefix;
	private Double rate = 100.0;

	public String getTicketPrefixDisplay() {
		return ticketPrefix == null ? "" : ticketPrefix + " ";
	}

	public String getTicketPrefix() {
		return ticketPrefix;
	}

	public void setTicketPrefix(String ticketPrefix) {
		this.ticketPrefix = ticketPrefix;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}
}
