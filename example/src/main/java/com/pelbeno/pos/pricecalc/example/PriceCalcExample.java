/*
 * Runs the plug-in's pricing once from start to finish: main first fills PriceCalcRegistry with
 * the plug-in's calculator singletons, then puts an outlet carrying a 10% VAT group and a store on
 * the shared DataProvider, and saves a price rule through a Hibernate session. It then builds a
 * ticket with two items, a modifier, an item discount and a ticket discount, calls calculatePrice
 * and prints each line and the totals. Registration comes first so that the registry's fields are
 * set before any pricing call.
 */
package com.pelbeno.pos.pricecalc.example;

import com.floreantpos.model.Discount;
import com.floreantpos.model.MenuItem;
import com.floreantpos.model.MenuModifier;
import com.floreantpos.model.OrderType;
import com.floreantpos.model.Outlet;
import com.floreantpos.model.PriceRule;
import com.floreantpos.model.PriceTableItem;
import com.floreantpos.model.Store;
import com.floreantpos.model.Tax;
import com.floreantpos.model.TaxGroup;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.dao.PriceRuleDAO;
import com.floreantpos.model.util.DataProvider;
import com.floreantpos.model.util.pricecalc.PriceCalcRegistry;
import com.pelbeno.pos.pricecalc.DataUtilCalc;
import com.pelbeno.pos.pricecalc.DiscountCalc;
import com.pelbeno.pos.pricecalc.PriceRuleServiceImpl;
import com.pelbeno.pos.pricecalc.TicketItemDiscountCalc;
import com.pelbeno.pos.pricecalc.TicketItemModifierPriceCalcV2;
import com.pelbeno.pos.pricecalc.TicketItemPriceCalcV1;
import com.pelbeno.pos.pricecalc.TicketItemPriceCalcV2;
import com.pelbeno.pos.pricecalc.TicketPriceCalcV1;
import com.pelbeno.pos.pricecalc.TicketPriceCalcV2;

import java.util.List;

import org.hibernate.Session;

/**
 * Does the host's part: sets up its data, loads the plug-in's calculators, stores a price rule, builds
 * a small ticket and prices it. Every figure printed is computed by the plug-in.
 */
public class PriceCalcExample {

	public static void main(String[] args) {
		registerPlugin();

		TaxGroup vat = new TaxGroup();
		vat.setId("vat");
		// The group holds one tax of 10.0. The outlet and the cheese modifier carry this group,
		// while neither menu item sets a tax group of its own.
		vat.getTaxes().add(new Tax("vat-10", "VAT", 10.0));
		Outlet outlet = new Outlet();
		outlet.setId("outlet-1");
		outlet.setTaxGroup(vat);
		// The ticket gets only the outlet's id, so the outlet object and its tax group reach the
		// pricing code only through this shared provider.
		DataProvider.get().setOutlet(outlet);
		DataProvider.get().setStore(new Store());

		OrderType dineIn = new OrderType();
		dineIn.setId("dine-in");
		// The rule's order type id "dine-in" matches the id given to dineIn, and its row names the
		// menu item id "coffee" set below, so the stored rule is tied to this ticket and to coffee
		// by ids alone.
		savePriceRule("dine-in", "happy-hour", "coffee", 2.50);

		MenuItem coffee = new MenuItem();
		coffee.setId("coffee");
		coffee.setDisplayName("Coffee");
		coffee.setPrice(3.00);

		// This discount reaches the ticket only through the sandwich's discount list; nothing
		// below adds it to the ticket directly.
		Discount lunchDeal = new Discount();
		lunchDeal.setId("lunch-deal");
		lunchDeal.setName("Lunch deal 10%");
		lunchDeal.setType(1);
		lunchDeal.setValue(10.0);
		lunchDeal.setAutoApply(true);
		MenuItem sandwich = new MenuItem();
		sandwich.setId("sandwich");
		sandwich.setDisplayName("Sandwich");
		sandwich.setPrice(8.00);
		// Set before the cheese modifier is added to the sandwich's ticket item.
		sandwich.setHasModifiers(true);
		sandwich.setDiscounts(List.of(lunchDeal));
		MenuModifier cheese = new MenuModifier();
		cheese.setId("cheese");
		cheese.setDisplayName("Extra cheese");
		cheese.setPrice(1.00);
		cheese.setTaxGroup(vat);

		Ticket ticket = new Ticket();
		ticket.setOutletId(outlet.getId());
		ticket.setOrderType(dineIn);
		// Coffee is converted with quantity 2 and the sandwich with quantity 1; both get the same
		// flags and the null argument.
		ticket.addToticketItems(DataUtilCalc.getInstance().convertToTicketItem(coffee, ticket, 2, false, null, false, false));
		TicketItem sandwichItem = DataUtilCalc.getInstance().convertToTicketItem(sandwich, ticket, 1, false, null, false, false);
		// The modifier is added with the ticket's own dineIn order type, before the sandwich line
		// joins the ticket.
		TicketItemPriceCalcV2.getInstance().addTicketItemModifier(sandwichItem, cheese, 0, dineIn, null, 1);
		ticket.addToticketItems(sandwichItem);

		Discount memberDiscount = new Discount();
		memberDiscount.setId("member");
		memberDiscount.setName("Member 5%");
		memberDiscount.setType(1);
		memberDiscount.setValue(5.0);
		// Unlike the lunch deal, the member discount is converted against this ticket and put
		// straight into the ticket's discount list.
		ticket.getDiscounts().add(TicketPriceCalcV2.getInstance().convertToTicketDiscount(memberDiscount, ticket));

		// Called only after every item, modifier and discount has been added to the ticket.
		ticket.calculatePrice();

		// The header widths match the row format below column by column, so each figure lines up
		// under its title.
		System.out.printf("%-10s %6s %4s %9s %9s %7s %8s%n", "Item", "Unit", "Qty", "Subtotal", "Discount", "Tax", "Total");
		for (TicketItem item : ticket.getTicketItems()) {
			System.out.printf("%-10s %6.2f %4.0f %9.2f %9.2f %7.2f %8.2f%n", item.getName(), item.getUnitPrice(), item.getQuantity(), item.getSubtotalAmount(),
					item.getAdjustedDiscount(), item.getAdjustedTax(), item.getAdjustedTotal());
		}
		System.out.printf("Ticket subtotal %.2f, discount %.2f, tax %.2f, total %.2f, due %.2f%n", ticket.getSubtotalAmount(), ticket.getDiscountAmount(),
				ticket.getTaxAmount(), ticket.getTotalAmount(), ticket.getDueAmount());
	}

	/** What the host does when it loads the plug-in: hands it each of the plug-in's calculators. */
	static void registerPlugin() {
		// Each static field of the registry gets one singleton. The assignments do not depend on
		// each other, and main calls this before anything else.
		PriceCalcRegistry.dataUtilCalc = DataUtilCalc.getInstance();
		PriceCalcRegistry.discountCalc = DiscountCalc.getInstance();
		PriceCalcRegistry.ticketItemDiscountCalc = TicketItemDiscountCalc.getInstance();
		PriceCalcRegistry.priceRuleService = PriceRuleServiceImpl.getInstance();
		PriceCalcRegistry.ticketCalcV1 = TicketPriceCalcV1.getInstance();
		PriceCalcRegistry.ticketCalcV2 = TicketPriceCalcV2.getInstance();
		PriceCalcRegistry.ticketItemCalcV1 = TicketItemPriceCalcV1.getInstance();
		PriceCalcRegistry.ticketItemCalcV2 = TicketItemPriceCalcV2.getInstance();
		PriceCalcRegistry.ticketItemModifierCalc = TicketItemModifierPriceCalcV2.getInstance();
	}

	/**
	 * Derives both ids from the arguments: for "happy-hour" and "coffee" the rule id is
	 * "happy-hour-rule" and the row id is "happy-hour-coffee", so the same arguments always give
	 * the same two ids.
	 */
	private static void savePriceRule(String orderTypeId, String priceTableId, String menuItemId, double price) {
		PriceRule rule = new PriceRule();
		rule.setId(priceTableId + "-rule");
		rule.setActive(true);
		rule.setPriority(1);
		rule.setOrderTypeId(orderTypeId);
		rule.setPriceTableId(priceTableId);
		PriceTableItem row = new PriceTableItem();
		row.setId(priceTableId + "-" + menuItemId);
		row.setPriceTableId(priceTableId);
		row.setMenuItemId(menuItemId);
		row.setPrice(price);
		// Both saves share one transaction, so the rule and its row are committed together. If
		// either save throws, the commit is skipped, the session is closed by try-with-resources,
		// and the exception propagates out of main.
		try (Session session = PriceRuleDAO.getInstance().createNewSession()) {
			session.beginTransaction();
			session.save(rule);
			session.save(row);
			session.getTransaction().commit();
		}
	}
}
