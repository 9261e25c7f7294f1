/*
 * Prepares the shared host for each test. load points every calculator slot of PriceCalcRegistry
 * at the plug-in singletons and resets the host's outlet, store, terminal, user, currency and
 * price shifts. The builders attach items, modifiers and discounts to their parents in both
 * directions and give them fresh tax lists. Tests call load from @Before so registry and host data
 * from one test do not reach the next.
 */
package com.pelbeno.pos.pricecalc;

import com.floreantpos.model.Outlet;
import com.floreantpos.model.Store;
import com.floreantpos.model.Tax;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.TicketItemModifier;
import com.floreantpos.model.TicketItemTax;
import com.floreantpos.model.util.DataProvider;
import com.floreantpos.model.util.pricecalc.PriceCalcRegistry;

import java.util.ArrayList;
import java.util.List;

/** Does the host's part for the tests: loads the plug-in's calculators and gives the host fresh data. */
final class PluginHost {

	static void load() {
		// The slots are assigned directly, so whatever is stored here is what the host code uses
		// until the next load.
		PriceCalcRegistry.dataUtilCalc = DataUtilCalc.getInstance();
		PriceCalcRegistry.discountCalc = DiscountCalc.getInstance();
		PriceCalcRegistry.ticketItemDiscountCalc = TicketItemDiscountCalc.getInstance();
		PriceCalcRegistry.priceRuleService = PriceRuleServiceImpl.getInstance();
		PriceCalcRegistry.ticketCalcV1 = TicketPriceCalcV1.getInstance();
		PriceCalcRegistry.ticketCalcV2 = TicketPriceCalcV2.getInstance();
		PriceCalcRegistry.ticketItemCalcV1 = TicketItemPriceCalcV1.getInstance();
		PriceCalcRegistry.ticketItemCalcV2 = TicketItemPriceCalcV2.getInstance();
		PriceCalcRegistry.ticketItemModifierCalc = TicketItemModifierPriceCalcV2.getInstance();

		DataProvider host = DataProvider.get();
		// A fresh outlet with a fixed id; replacing it drops any tax group a previous test put on
		// the outlet.
		Outlet outlet = new Outlet();
		outlet.setId("outlet-1");
		host.setOutlet(outlet);
		host.setStore(new Store());
		host.setCurrentTerminal(null);
		host.setCurrentUser(null);
		host.setMainCurrency(null);
		// Price shifts are cleared in place, so none added by earlier tests remain.
		host.getPriceShifts().clear();
	}

	/** An item on the ticket at the given unit price and quantity, with the given tax rates. */
	static TicketItem item(Ticket ticket, String id, double unitPrice, double quantity, double... taxRates) {
		TicketItem item = new TicketItem();
		item.setId(id);
		item.setName(id);
		// The menu item id equals the item id; a test that needs two lines of one menu item
		// overrides it afterwards.
		item.setMenuItemId(id);
		item.setUnitPrice(unitPrice);
		item.setQuantity(quantity);
		item.setTaxes(taxes(taxRates));
		item.setTicket(ticket);
		// The item is linked both ways, so ticket.calculatePrice reaches it and the item can reach
		// its ticket.
		ticket.addToticketItems(item);
		return item;
	}

	/** A modifier of the item, priced per item unit, with the given tax rates. */
	static TicketItemModifier modifier(TicketItem item, String id, double unitPrice, double quantity, double... taxRates) {
		TicketItemModifier modifier = new TicketItemModifier();
		modifier.setId(id);
		modifier.setName(id);
		modifier.setUnitPrice(unitPrice);
		modifier.setItemQuantity(quantity);
		modifier.setTaxes(taxes(taxRates));
		modifier.setTicketItem(item);
		item.addToticketItemModifiers(modifier);
		return modifier;
	}

	/**
	 * One TicketItemTax per rate, in the given order; no rates give an empty list.
	 */
	private static List<TicketItemTax> taxes(double... rates) {
		List<TicketItemTax> taxes = new ArrayList<>();
		for (double rate : rates) {
			TicketItemTax tax = new TicketItemTax();
			tax.setRate(rate);
			taxes.add(tax);
		}
		return taxes;
	}

	/** A discount of the given type (0 amount, 1 percentage) and value on the item. */
	static TicketItemDiscount itemDiscount(TicketItem item, int type, double value) {
		TicketItemDiscount discount = new TicketItemDiscount();
		// The id is built from type and value, so two discounts with the same type and value on
		// one item share an id.
		discount.setDiscountId("discount-" + type + "-" + value);
		discount.setType(type);
		discount.setValue(value);
		discount.setDataVersion(2);
		discount.setTicketItem(item);
		item.addTodiscounts(discount);
		return discount;
	}

	static Tax tax(double rate) {
		// Id and name are both built from the rate.
		return new Tax("tax-" + rate, "Tax " + rate, rate);
	}
}
