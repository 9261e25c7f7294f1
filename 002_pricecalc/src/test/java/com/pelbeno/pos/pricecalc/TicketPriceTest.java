package com.pelbeno.pos.pricecalc;

import static org.junit.Assert.assertEquals;

import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketItem;

import org.junit.Before;
import org.junit.Test;

public class TicketPriceTest {

	@Before
	public void setUp() {
		PluginHost.load();
	}

	/** 3 x 5.00 with a 50% item discount and 7% tax: V2 rounds the tax per unit (0.175 -> 0.18). */
	@Test
	public void ticketOfDataVersion2IsPricedByV2() {
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "item-1", 5.00, 3, 7.0);
		PluginHost.itemDiscount(item, 1, 50.0);

		ticket.calculatePrice();

		assertEquals(15.00, ticket.getSubtotalAmount(), 0.001);
		assertEquals(7.50, ticket.getDiscountAmount(), 0.001);
		assertEquals(0.54, ticket.getTaxAmount(), 0.001);
		assertEquals(8.04, ticket.getTotalAmount(), 0.001);
		assertEquals(8.04, ticket.getDueAmount(), 0.001);
	}

	/** The same sale on a version 1 ticket and item: V1 taxes the whole net amount (0.525 -> 0.53). */
	@Test
	public void ticketOfDataVersion1IsPricedByV1() {
		Ticket ticket = new Ticket();
		ticket.setDataVersion(1);
		TicketItem item = PluginHost.item(ticket, "item-1", 5.00, 3, 7.0);
		item.setDataVersion(1);
		PluginHost.itemDiscount(item, 1, 50.0);

		ticket.calculatePrice();

		assertEquals(15.00, ticket.getSubtotalAmount(), 0.001);
		assertEquals(7.50, ticket.getDiscountAmount(), 0.001);
		assertEquals(0.53, ticket.getTaxAmount(), 0.001);
		assertEquals(8.03, ticket.getTotalAmount(), 0.001);
		assertEquals(8.03, ticket.getDueAmount(), 0.001);
	}
}
