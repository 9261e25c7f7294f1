/*
 * Exercises voiding, returning, void-record creation, merging and payment totals of tickets
 * through the price-calculation classes, which are chosen by data version. Each test builds
 * tickets, items, modifiers, combo children and transactions in memory with the PluginHost helpers
 * and the private helpers at the end. It then runs one void, undo, merge or calculatePrice call
 * and checks quantities, flags, stored properties and amounts. Voids go through PriceCalcRegistry
 * for the ticket's data version, so the calculator used is the one host code would get.
 */
package com.pelbeno.pos.pricecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.floreantpos.PosException;
import com.floreantpos.model.CashDrawer;
import com.floreantpos.model.ComboGroup;
import com.floreantpos.model.MenuItem;
import com.floreantpos.model.PosTransaction;
import com.floreantpos.model.RefundTransaction;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TicketItemModifier;
import com.floreantpos.model.TransactionType;
import com.floreantpos.model.User;
import com.floreantpos.model.VoidItem;
import com.floreantpos.model.util.DataProvider;
import com.floreantpos.model.util.pricecalc.PriceCalcRegistry;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class VoidAndMergeTest {

	@Before
	public void setUp() {
		PluginHost.load();
	}

	/** Full void of 2 x 4.00 at 10% with a 1.00 modifier: -8.00 - 1 x |-2| x 1.00 = -10.00, tax -2 x 0.40. */
	@Test
	public void fullVoidTurnsTheItemIntoTheVoidRowAndUndoRestoresIt() {
		User user = new User();
		user.setId("vm-user");
		DataProvider.get().setCurrentUser(user);
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "vm-1", 4.00, 2, 10.0);
		// The 50% item discount does not come back: the void clears the discounts, and after undo
		// the total is 10.80, priced with no discount.
		PluginHost.itemDiscount(item, 1, 50.0);
		TicketItemModifier mod = PluginHost.modifier(item, "vm-m1", 1.00, 1);
		// An info-only modifier keeps its quantity of 1 through the void, while the priced
		// modifier goes to -1.
		TicketItemModifier info = PluginHost.modifier(item, "vm-m2", 0, 1);
		info.setInfoOnly(true);
		// The void clears the printed flag and saves it as originalItemPrintedToKitchen; undo
		// restores it.
		item.setPrintedToKitchen(true);

		// Voiding all 2 units turns the item itself into the void row, so the ticket still holds
		// one item.
		voidItem(ticket, item, "vm-reason", false, 2);

		assertEquals(1, ticket.getTicketItems().size());
		assertTrue(item.isVoided());
		assertEquals(-2, item.getQuantity(), 0);
		assertEquals("vm-1", item.getVoidedItemId());
		assertNull(item.getDiscounts());
		assertFalse(item.isPrintedToKitchen());
		assertEquals(-1, mod.getItemQuantity(), 0);
		assertEquals(1, info.getItemQuantity(), 0);
		assertEquals("vm-reason", item.getProperty("voidReason"));
		assertEquals("false", item.getProperty("wasted"));
		assertEquals("2.0", item.getProperty("voidQuantity"));
		assertEquals("true", item.getProperty("originalItemPrintedToKitchen"));
		assertEquals("vm-user", item.getProperty("voidedByUser"));
		// The -10.00 in goods plus tax of -2 x 0.40 gives -10.80.
		assertEquals(-10.80, item.getTotalAmount(), 0.001);

		// Undo returns the same object, restores quantity 2, the voided and printed flags and the
		// modifier quantity, and removes the void properties.
		assertSame(item, TicketPriceCalcV2.getInstance().undoVoidItem(ticket, item));
		assertFalse(item.isVoided());
		assertNull(item.getVoidedItemId());
		assertEquals(2, item.getQuantity(), 0);
		assertTrue(item.isPrintedToKitchen());
		assertEquals(1, mod.getItemQuantity(), 0);
		assertNull(item.getProperty("voidReason"));
		assertNull(item.getProperty("wasted"));
		assertNull(item.getProperty("voidQuantity"));
		// 8.00 + 2.00 + 0.80, the discount stays cleared
		assertEquals(10.80, item.getTotalAmount(), 0.001);
	}

	/** Void 1 of 3 x 4.00 at 10%, wasted: the item keeps 2 (8.80), a clone without id holds -1 (-4.40). */
	@Test
	public void partialVoidAddsANegativeCloneAndUndoRaisesTheOriginal() {
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "vm-2", 4.00, 3, 10.0);
		item.setPrintedToKitchen(true);
		item.setInventoryAdjustQty(3.0);

		voidItem(ticket, item, "vm-reason", true, 1);
		// Prices the ticket so the row and ticket totals checked below are current.
		ticket.calculatePrice();

		assertEquals(2, ticket.getTicketItems().size());
		// The void clone is appended after the original, at index 1.
		TicketItem row = ticket.getTicketItems().get(1);
		assertEquals(2, item.getQuantity(), 0);
		assertFalse(item.isVoided());
		assertTrue(item.isPrintedToKitchen());
		assertNull(item.getProperty("voidReason"));
		// The clone has no id, so it is a new row; it points back to the original through
		// voidedItemId.
		assertNull(row.getId());
		assertTrue(row.isVoided());
		assertEquals(-1, row.getQuantity(), 0);
		assertEquals("vm-2", row.getVoidedItemId());
		assertFalse(row.isPrintedToKitchen());
		assertEquals(0, row.getInventoryAdjustQty(), 0);
		assertEquals("true", row.getProperty("wasted"));
		assertEquals("true", row.getProperty("originalItemPrintedToKitchen"));
		assertNull(row.getProperty("voidedByUser"));
		assertEquals(-4.40, row.getTotalAmount(), 0.001);
		// the voided row is left out of the ticket sums
		assertEquals(8.80, ticket.getTotalAmount(), 0.001);

		// Undo on the clone finds the original by voidedItemId and adds the voided unit back: 3 x
		// 4.00 plus 10% tax is 13.20.
		assertSame(item, TicketPriceCalcV2.getInstance().undoVoidItem(ticket, row));
		assertEquals(3, item.getQuantity(), 0);
		assertEquals(13.20, item.getTotalAmount(), 0.001);

		// If voidedItemId names no item on the ticket, undo returns null.
		row.setVoidedItemId("vm-missing");
		assertNull(TicketPriceCalcV2.getInstance().undoVoidItem(ticket, row));
	}

	/** Combo of 2 with children of 4 and 2: voiding 1 moves 4 / 2 x 1 = 2 and 2 / 2 x 1 = 1 to the void row. */
	@Test
	public void comboVoidSharesTheChildrenInProportion() {
		Ticket ticket = new Ticket();
		TicketItem combo = PluginHost.item(ticket, "vm-c", 10.00, 2);
		TicketItem a = child(combo, "vm-c1", 4);
		TicketItem b = child(combo, "vm-c2", 2);
		ComboGroup group = new ComboGroup();
		// The group's property store sets an override price of 1.50 for menu item vm-cola.
		group.setPropertyStore(JsonParser.parseString("{\"itemModifiedPrices\":[{\"menuItemId\":\"vm-cola\",\"price\":\"1.50\"}]}").getAsJsonObject());
		MenuItem box = new MenuItem();
		box.setComboGroups(Arrays.asList(group));
		combo.setMenuItem(box);

		voidItem(ticket, combo, "vm-reason", false, 1);

		// the void row is a copy that keeps the group's price overrides
		assertEquals(1, combo.getQuantity(), 0);
		// Index 1 is the void row that the partial void added.
		ComboGroup copied = ticket.getTicketItems().get(1).getMenuItem().getComboGroups().get(0);
		// The lookup returns the 1.50 override rather than the 2.0 passed in, so the copied group
		// kept its property store.
		assertEquals(1.50, TicketItemPriceCalcV2.getInstance().getComboGroupItemModifiedPrice(copied, "vm-cola", 2.0), 0.001);
		TicketItem voidA = ticket.getTicketItems().get(1).getComboItems().get(0);
		assertEquals(-2, voidA.getQuantity(), 0);
		assertTrue(voidA.isVoided());
		assertEquals("2.0", voidA.getProperty("voidQuantity"));
		// each child's share adjusts inventory, the void row keeps the combo's own
		assertEquals(2, voidA.getInventoryAdjustQty(), 0);
		assertEquals(1, ticket.getTicketItems().get(1).getComboItems().get(1).getInventoryAdjustQty(), 0);
		// The void row's own inventory adjustment stays 0.
		assertEquals(0, ticket.getTicketItems().get(1).getInventoryAdjustQty(), 0);
		assertEquals(-1, ticket.getTicketItems().get(1).getComboItems().get(1).getQuantity(), 0);
		// The originals drop by their shares: 4 - 2 = 2 and 2 - 1 = 1.
		assertEquals(2, a.getQuantity(), 0);
		assertEquals(1, b.getQuantity(), 0);

		// a full void of the last 1 negates the children (2 / 1 x 1) and does not reduce them again
		voidItem(ticket, combo, "vm-reason", false, 1);
		// With 1 combo unit left, child a gets 2 / 1 x 1 = 2, negated to -2 in place.
		assertEquals(-2, a.getQuantity(), 0);
		assertEquals(-1, b.getQuantity(), 0);
		assertTrue(a.isVoided());
		assertEquals("vm-c1", a.getVoidedItemId());
	}

	@Test
	public void voidItemRejectsAnEmptyReasonAndABadQuantity() {
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "vm-e", 4.00, 2);

		// Each bad call throws PosException with this exact text: an empty reason, a quantity of
		// zero, then 3 against the item's 2. Afterwards the item and ticket are unchanged.
		fails("Void reason cannot be empty.", () -> voidItem(ticket, item, "", false, 1));
		fails("Invalid quantity.", () -> voidItem(ticket, item, "vm-reason", false, 0));
		fails("Void quantity cannot be greater than item quantity.", () -> voidItem(ticket, item, "vm-reason", false, 3));
		assertEquals(2, item.getQuantity(), 0);
		assertFalse(item.isVoided());
		assertEquals(1, ticket.getTicketItems().size());
	}

	/** item.markVoided as the host calls it: 1 of 3 voided, the child of 6 gets 6 / 3 x 1 = 2. */
	@Test
	public void markVoidedNegatesTheQuantityModifiersAndComboChildren() {
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "vm-v1", 4.00, 3);
		TicketItemModifier mod = PluginHost.modifier(item, "vm-m1", 1.00, 2);
		TicketItem kid = child(item, "vm-v2", 6);

		// The last argument chooses void (false) or return (true). The item's whole quantity
		// becomes minus the void quantity, -1; the item is not split in two.
		item.markVoided("vm-reason", true, 1, false);

		assertEquals(-1, item.getQuantity(), 0);
		assertTrue(item.isVoided());
		assertFalse(item.isReturned());
		// The modifier's quantity of 2 only flips sign.
		assertEquals(-2, mod.getItemQuantity(), 0);
		assertEquals("true", item.getProperty("wasted"));
		assertEquals("1.0", item.getProperty("voidQuantity"));
		assertEquals(-2, kid.getQuantity(), 0);
		assertTrue(kid.isVoided());
		assertEquals("2.0", kid.getProperty("voidQuantity"));

		// a return on a version 1 item: V1 hands on to V2
		TicketItem back = PluginHost.item(ticket, "vm-v3", 4.00, 2);
		back.setDataVersion(1);
		back.markVoided("vm-reason", false, 2, true);
		assertEquals(-2, back.getQuantity(), 0);
		assertTrue(back.isReturned());
		assertFalse(back.isVoided());

		// An empty reason and a null reason are both rejected; the message depends on the return
		// flag.
		fails("Return reason cannot be empty.", () -> back.markVoided("", false, 1, true));
		fails("Void reason cannot be empty.", () -> back.markVoided(null, false, 1, false));
	}

	/** A returned combo is voided with each item's own quantity; wasted adjusts inventory by it. */
	@Test
	public void voidReturnedItemVoidsTheItemAndItsChildren() {
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "vm-r1", 4.00, 1);
		TicketItem kid = child(item, "vm-r2", 2);
		item.setReturned(true);
		kid.setReturned(true);
		item.setPrintedToKitchen(true);

		fails("Return reason cannot be empty.", () -> TicketPriceCalcV2.getInstance().voidReturnedItem(item, "", true));
		TicketPriceCalcV2.getInstance().voidReturnedItem(item, "vm-reason", true);

		// Both the parent and the child end up voided, no longer returned, with voidedItemId set
		// to their own id and returnedVoided recorded.
		for (TicketItem t : new TicketItem[] { item, kid }) {
			assertTrue(t.isVoided());
			assertFalse(t.isReturned());
			assertEquals(t.getId(), t.getVoidedItemId());
			assertEquals("true", t.getProperty("returnedVoided"));
			assertEquals("vm-reason", t.getProperty("voidReason"));
		}
		assertFalse(item.isPrintedToKitchen());
		assertEquals(1, item.getQuantity(), 0);
		assertEquals(2, kid.getQuantity(), 0);
		// With wasted set, each item's inventory adjustment equals its own quantity, 1 for the
		// parent and 2 for the child.
		assertEquals(1, item.getInventoryAdjustQty(), 0);
		assertEquals(2, kid.getInventoryAdjustQty(), 0);

		// Marking the item again with wasted false resets its inventory adjustment to 0.
		TicketItemPriceCalcV2.getInstance().markReturnedItemVoided(item, "vm-reason", false, 1);
		assertEquals(0, item.getInventoryAdjustQty(), 0);
	}

	/** Voiding 1 of 4 x 4.00 at 10% records a clone of quantity 1: tax 0.40, total 4.40 without modifiers. */
	@Test
	public void createVoidItemPricesACloneAtTheVoidQuantity() {
		Ticket ticket = new Ticket();
		ticket.setId("vm-t");
		TicketItem item = PluginHost.item(ticket, "vm-i", 4.00, 4, 10.0);
		PluginHost.modifier(item, "vm-m1", 0.50, 2);
		PluginHost.modifier(item, "vm-m2", 0.50, -1);
		User user = new User();
		CashDrawer drawer = new CashDrawer();
		drawer.setId("vm-drawer");

		// The calculator is chosen by the item's data version. createVoidItem prices a clone and
		// leaves the item's quantity at 4.
		VoidItem v = PriceCalcRegistry.ticketItemCalc(item.getDataVersion()).createVoidItem(item, "vm-reason", true, 1, user, drawer);

		assertEquals("vm-t", v.getTicketId());
		assertEquals(1, v.getQuantity(), 0);
		// 1 x 4.00 at 10% gives tax 0.40 and a total of 4.40.
		assertEquals(0.40, v.getTaxAmount(), 0.001);
		assertEquals(4.40, v.getTotalPrice(), 0.001);
		assertTrue(v.isItemWasted());
		assertFalse(v.isModifier());
		assertSame(user, v.getVoidByUser());
		assertEquals("vm-drawer", v.getCashDrawerId());
		assertEquals(4, item.getQuantity(), 0);
		// no record for the negative modifier
		assertEquals(1, v.getVoidModifiers().size());
		VoidItem m = v.getVoidModifiers().get(0);
		assertTrue(m.isModifier());
		assertEquals("vm-reason", m.getVoidReason());
		// 0.50 x 2 x |1| on the clone; the quantity is 2 x 1 / 4 of the item's 4
		assertEquals(1.00, m.getTotalPrice(), 0.001);
		assertEquals(0.5, m.getQuantity(), 0.001);
		// a full void: 2 x 4 / 4
		VoidItem full = PriceCalcRegistry.ticketItemCalc(null).createVoidItem(item, "vm-reason", false, 4, user, null);
		assertEquals(2, full.getVoidModifiers().get(0).getQuantity(), 0);
	}

	/** vm-a (same id) only takes the printed flag; vm-n and vm-p2 are added: 5 + 2 + 2 x 3 = 13.00, paid 4 + 6. */
	@Test
	public void mergeTicketAddsTheMissingItemsAndTransactions() {
		Ticket current = new Ticket();
		TicketItem a = PluginHost.item(current, "vm-a", 5.00, 1);
		TicketItem b = PluginHost.item(current, "vm-b", 2.00, 1);
		b.setPrintedToKitchen(true);
		// Current already holds vm-p1 at 4.00; local's vm-p1 at 99.00 is not taken, so the amount
		// paid is 4 + 6.
		current.addTotransactions(tx(new PosTransaction(), "vm-p1", CREDIT, 4.00, false));
		Ticket local = new Ticket();
		PluginHost.item(local, "vm-a", 5.00, 3).setPrintedToKitchen(true);
		PluginHost.item(local, "vm-b", 2.00, 1);
		TicketItem n = PluginHost.item(local, "vm-n", 3.00, 2);
		local.addTotransactions(tx(new PosTransaction(), "vm-p1", CREDIT, 99.00, false));
		local.addTotransactions(tx(new PosTransaction(), "vm-p2", CREDIT, 6.00, false));

		// Items whose id already exists keep current's object and quantity: vm-a stays at 1, not
		// 3, and only takes local's printed flag. b stays printed although local's copy is not.
		// The missing vm-n object is appended.
		PriceCalcRegistry.ticketCalc(current.getDataVersion()).mergeTicket(current, local);

		assertEquals(3, current.getTicketItems().size());
		assertSame(a, current.getTicketItems().get(0));
		assertSame(n, current.getTicketItems().get(2));
		assertEquals(1, a.getQuantity(), 0);
		assertTrue(a.isPrintedToKitchen());
		assertTrue(b.isPrintedToKitchen());
		// 5 + 2 + 2 x 3 = 13.00; due 13 - 10 = 3.
		assertEquals(13.00, current.getSubtotalAmount(), 0.001);
		assertEquals(10.00, current.getPaidAmount(), 0.001);
		assertEquals(3.00, current.getDueAmount(), 0.001);
		assertFalse(current.isRefunded());

		// a current ticket whose transaction set is still null takes the local payment
		Ticket fresh = new Ticket();
		// Even with a null transaction set, the merge brings in the local payment of 6.00.
		fresh.setTransactions(null);
		Ticket paid = new Ticket();
		PluginHost.item(paid, "vm-f", 6.00, 1);
		paid.addTotransactions(tx(new PosTransaction(), "vm-p2", CREDIT, 6.00, false));
		PriceCalcRegistry.ticketCalc(fresh.getDataVersion()).mergeTicket(fresh, paid);
		assertEquals(6.00, fresh.getPaidAmount(), 0.001);
	}

	/** Paid: non-voided CREDIT only (10.00); refund: non-voided RefundTransactions (3.00); due 10 - 10 + 3. */
	@Test
	public void refundAmountCountsOnlyLiveRefundTransactions() {
		Ticket ticket = new Ticket();
		PluginHost.item(ticket, "vm-i", 10.00, 1);
		// Only the live CREDIT PosTransaction counts as paid. The voided CREDIT and the DEBIT
		// PosTransaction are ignored, and only the live RefundTransaction counts as a refund.
		ticket.addTotransactions(tx(new PosTransaction(), "vm-p1", CREDIT, 10.00, false));
		ticket.addTotransactions(tx(new PosTransaction(), "vm-p2", CREDIT, 5.00, true));
		ticket.addTotransactions(tx(new PosTransaction(), "vm-p3", "DEBIT", 7.00, false));
		ticket.addTotransactions(tx(new RefundTransaction(), "vm-r1", "DEBIT", 3.00, false));
		ticket.addTotransactions(tx(new RefundTransaction(), "vm-r2", "DEBIT", 2.00, true));

		ticket.calculatePrice();

		assertEquals(10.00, ticket.getPaidAmount(), 0.001);
		assertEquals(3.00, ticket.getRefundAmount(), 0.001);
		assertTrue(ticket.isRefunded());
		assertEquals(3.00, ticket.getDueAmount(), 0.001);

		// With the refund cleared, the V1 calculateRefundAmount rebuilds the same 3.00 from the
		// transactions.
		ticket.setRefundAmount(0.0);
		TicketPriceCalcV1.getInstance().calculateRefundAmount(ticket);
		assertEquals(3.00, ticket.getRefundAmount(), 0.001);
	}

	/**
	 * The CREDIT type name, as the string passed to setTransactionType.
	 */
	private static final String CREDIT = TransactionType.CREDIT.name();

	/**
	 * Voids through the calculator registered for the ticket's data version, as host code would.
	 */
	private static void voidItem(Ticket ticket, TicketItem item, String reason, boolean wasted, double quantity) {
		PriceCalcRegistry.ticketCalc(ticket.getDataVersion()).voidItem(ticket, item, reason, wasted, quantity);
	}

	/**
	 * Passes only if the call throws PosException with exactly this message.
	 */
	private static void fails(String message, ThrowingRunnable call) {
		assertEquals(message, assertThrows(PosException.class, call).getMessage());
	}

	/**
	 * Marks the parent as a combo, creates its child list on first use, and adds a child that has
	 * only an id and a quantity, with no price.
	 */
	private static TicketItem child(TicketItem combo, String id, double quantity) {
		TicketItem child = new TicketItem();
		child.setId(id);
		child.setQuantity(quantity);
		combo.setComboItem(true);
		if (combo.getComboItems() == null) {
			combo.setComboItems(new ArrayList<>());
		}
		combo.getComboItems().add(child);
		return child;
	}

	/**
	 * Fills the given transaction and returns it, so it can be passed straight to
	 * addTotransactions.
	 */
	private static PosTransaction tx(PosTransaction t, String id, String type, double amount, boolean voided) {
		t.setId(id);
		t.setTransactionType(type);
		t.setAmount(amount);
		t.setVoided(voided);
		return t;
	}
}
