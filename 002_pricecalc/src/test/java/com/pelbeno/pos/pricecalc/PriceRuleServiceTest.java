package com.pelbeno.pos.pricecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.floreantpos.model.BaseModel;
import com.floreantpos.model.Customer;
import com.floreantpos.model.CustomerGroup;
import com.floreantpos.model.Department;
import com.floreantpos.model.IUnit;
import com.floreantpos.model.InventoryUnit;
import com.floreantpos.model.MenuItem;
import com.floreantpos.model.OrderType;
import com.floreantpos.model.PriceRule;
import com.floreantpos.model.PriceShift;
import com.floreantpos.model.PriceTableItem;
import com.floreantpos.model.SalesArea;
import com.floreantpos.model.Terminal;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.dao.PriceRuleDAO;
import com.floreantpos.model.util.DataProvider;

import java.time.LocalTime;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PriceRuleServiceTest {
	private MenuItem menuItem;

	@Before
	public void setUp() {
		PluginHost.load();
		clean();
		menuItem = withId(new MenuItem(), "pr-1");
	}

	@After
	public void tearDown() {
		clean();
		DataProvider.get().getPriceShifts().clear();
	}

	/** One rule, no conditions: its table's row for the item gives the price; an item in no table gets null. */
	@Test
	public void matchingRuleGivesItsTablePriceAndNoRuleGivesNull() {
		save(rule("t-1", null), row("t-1", "pr-1", null, 7.50));

		assertEquals(7.50, price(), 0.001);
		assertNull(DataProvider.get().getPriceFromPriceRule(withId(new MenuItem(), "pr-2"), null, null, null, null, null));
	}

	/** Priorities null, 1 and 5: 5 wins; with 5 gone, 1 still beats the rule without priority. */
	@Test
	public void higherPriorityWinsAndNullPriorityComesLast() {
		save(rule("t-none", null), row("t-none", "pr-1", null, 1.00), rule("t-p1", 1), row("t-p1", "pr-1", null, 2.00));
		assertEquals(2.00, price(), 0.001);

		save(rule("t-p5", 5), row("t-p5", "pr-1", null, 3.00));
		assertEquals(3.00, price(), 0.001);
	}

	/** Higher rules that are inactive, deleted or price the item only in a deleted row are passed over. */
	@Test
	public void inactiveOrDeletedRulesAndDeletedRowsAreSkipped() {
		PriceRule inactive = rule("t-inactive", 9);
		inactive.setActive(false);
		PriceRule deleted = rule("t-deleted", 8);
		deleted.setDeleted(true);
		PriceTableItem deletedRow = row("t-rowdel", "pr-1", null, 7.00);
		deletedRow.setDeleted(true);
		PriceRule kept = rule("t-kept", 1);
		kept.setDeleted(false);
		// the kept table's deleted row comes first and must not give its price
		PriceTableItem keptDeletedRow = row("t-kept", "pr-1", null, 5.00);
		keptDeletedRow.setDeleted(true);
		save(inactive, row("t-inactive", "pr-1", null, 9.00), deleted, row("t-deleted", "pr-1", null, 8.00),
				rule("t-rowdel", 7), deletedRow, kept, keptDeletedRow, row("t-kept", "pr-1", null, 1.00));

		assertEquals(1.00, price(), 0.001);
	}

	/** Base rule 1.00; order type ot-1 3.00; department dep-1 4.00; sales area area-1 5.00 (priority = price). */
	@Test
	public void orderTypeDepartmentAndSalesAreaFilterRules() {
		PriceRule byOrderType = rule("t-ot", 3);
		byOrderType.setOrderTypeId("ot-1");
		PriceRule byDepartment = rule("t-dep", 4);
		byDepartment.setDepartmentId("dep-1");
		PriceRule byArea = rule("t-area", 5);
		byArea.setSalesAreaId("area-1");
		save(rule("t-base", null), row("t-base", "pr-1", null, 1.00), byOrderType, row("t-ot", "pr-1", null, 3.00),
				byDepartment, row("t-dep", "pr-1", null, 4.00), byArea, row("t-area", "pr-1", null, 5.00));
		OrderType ot1 = withId(new OrderType(), "ot-1");
		Department dep1 = withId(new Department(), "dep-1");

		// null arguments admit only the rule without conditions
		assertEquals(1.00, price(), 0.001);
		assertEquals(1.00, price(withId(new OrderType(), "ot-2"), null, null, null, null), 0.001);
		assertEquals(3.00, price(ot1, null, null, null, null), 0.001);
		assertEquals(1.00, price(null, withId(new Department(), "dep-2"), null, null, null), 0.001);
		assertEquals(4.00, price(ot1, dep1, null, null, null), 0.001);
		assertEquals(4.00, price(null, dep1, withId(new SalesArea(), "area-2"), null, null), 0.001);
		assertEquals(5.00, price(ot1, dep1, withId(new SalesArea(), "area-1"), null, null), 0.001);
	}

	/** Rule on a shift holding now 5.00, on a shift later today 9.00, without shift 1.00. */
	@Test
	public void onlyRulesOfPriceShiftsHoldingNowApply() {
		PriceRule onNow = rule("t-now", 5);
		onNow.setPriceShiftId("shift-now");
		PriceRule onLater = rule("t-later", 9);
		onLater.setPriceShiftId("shift-later");
		save(rule("t-base", null), row("t-base", "pr-1", null, 1.00), onNow, row("t-now", "pr-1", null, 5.00),
				onLater, row("t-later", "pr-1", null, 9.00));

		// the host has no price shifts: only the rule without shift applies
		assertEquals(1.00, price(), 0.001);

		LocalTime now = LocalTime.now();
		DataProvider.get().getPriceShifts().add(new PriceShift("shift-now", now.minusHours(1), now.plusHours(1)));
		DataProvider.get().getPriceShifts().add(new PriceShift("shift-later", now.plusHours(2), now.plusHours(3)));
		assertEquals(5.00, price(), 0.001);
	}

	/**
	 * Base 1.00; non-members 3.00; group-1 5.00; members 7.00 (priority = price). cust-1 is in group-1,
	 * cust-2 in no group.
	 */
	@Test
	public void customerGroupAndMembershipRules() {
		Customer inGroup = withId(new Customer(), "cust-1");
		Customer noGroup = withId(new Customer(), "cust-2");
		CustomerGroup group = withId(new CustomerGroup(), "group-1");
		group.getCustomers().add(inGroup);
		PriceRule nonMember = rule("t-nonmember", 3);
		nonMember.setCustomerIsMember(false);
		PriceRule byGroup = rule("t-group", 5);
		byGroup.setCustomerGroupId("group-1");
		PriceRule member = rule("t-member", 7);
		member.setCustomerIsMember(true);
		save(inGroup, noGroup, group, rule("t-base", null), row("t-base", "pr-1", null, 1.00), nonMember,
				row("t-nonmember", "pr-1", null, 3.00), byGroup, row("t-group", "pr-1", null, 5.00), member,
				row("t-member", "pr-1", null, 7.00));

		// no customer counts as a non-member in no group
		assertEquals(3.00, price(), 0.001);
		assertEquals(3.00, price(null, null, null, noGroup, null), 0.001);
		assertEquals(5.00, price(null, null, null, inGroup, null), 0.001);
		inGroup.setMembershipActive(true);
		assertEquals(7.00, price(null, null, null, inGroup, null), 0.001);
	}

	/**
	 * The item's unit is pc. t-hi (9): row without unit 9.00; t-mid (5): pc 5.00; t-lo (1): row without
	 * unit 1.00, then box 20.00.
	 */
	@Test
	public void unitNeedsARowOfThatUnitOrForTheOwnUnitOneWithout() {
		InventoryUnit pc = unit("pc");
		menuItem.setUnit(pc);
		save(rule("t-hi", 9), row("t-hi", "pr-1", null, 9.00), rule("t-mid", 5), row("t-mid", "pr-1", "pc", 5.00),
				rule("t-lo", 1), row("t-lo", "pr-1", null, 1.00), row("t-lo", "pr-1", "box", 20.00));

		// no unit: any row counts, the highest rule wins
		assertEquals(9.00, price(), 0.001);
		// the own unit: t-hi's row without unit counts, as it does in the price lookup
		assertEquals(9.00, price(null, null, null, null, pc), 0.001);
		// another unit: t-lo's box row, not its row without unit
		assertEquals(20.00, price(null, null, null, null, unit("box")), 0.001);
		assertNull(price(null, null, null, null, unit("kg")));
	}

	/** The top rule's table prices only another item: the next rule's table gives the price. */
	@Test
	public void topRuleWhoseTableLacksTheItemYieldsToTheNext() {
		save(rule("t-top", 9), row("t-top", "pr-other", null, 9.00), rule("t-next", 1), row("t-next", "pr-1", null, 1.00));

		assertEquals(1.00, price(), 0.001);
	}

	/**
	 * Menu price 10.00; a rule for order type ot-1 prices the item at 7.25, other order types keep 10.00. Then a customer
	 * group rule (5) and a department and sales area rule (3).
	 */
	@Test
	public void convertToTicketItemTakesItsUnitPriceFromTheRule() {
		PriceRule byOrderType = rule("t-ot", 1);
		byOrderType.setOrderTypeId("ot-1");
		save(byOrderType, row("t-ot", "pr-1", null, 7.25));
		menuItem.setPrice(10.00);
		Ticket ticket = new Ticket();
		ticket.setOrderType(withId(new OrderType(), "ot-1"));

		TicketItem item = DataUtilCalc.getInstance().convertToTicketItem(menuItem, ticket, 2, false, null, false, false);
		assertEquals(7.25, item.getUnitPrice(), 0.001);

		ticket.setOrderType(withId(new OrderType(), "ot-2"));
		item = DataUtilCalc.getInstance().convertToTicketItem(menuItem, ticket, 2, false, null, false, false);
		assertEquals(10.00, item.getUnitPrice(), 0.001);

		// the ticket's customer (group g-vip: 2.00), its sales area with the terminal's department (2.80)
		Customer ann = withId(new Customer(), "c-ann");
		CustomerGroup vip = withId(new CustomerGroup(), "g-vip");
		vip.getCustomers().add(ann);
		PriceRule byGroup = rule("t-vip", 5);
		byGroup.setCustomerGroupId("g-vip");
		PriceRule byPlace = rule("t-bar", 3);
		byPlace.setDepartmentId("d-bar");
		byPlace.setSalesAreaId("a-ter");
		save(ann, vip, byGroup, row("t-vip", "pr-1", null, 2.00), byPlace, row("t-bar", "pr-1", null, 2.80));
		ticket.setCustomer(ann);
		assertEquals(2.00, DataUtilCalc.getInstance().convertToTicketItem(menuItem, ticket, 2, false, null, false, false).getUnitPrice(), 0.001);
		ticket.setCustomer(null);
		ticket.setSalesArea(withId(new SalesArea(), "a-ter"));
		Terminal terminal = new Terminal();
		terminal.setDepartment(withId(new Department(), "d-bar"));
		DataProvider.get().setCurrentTerminal(terminal);
		assertEquals(2.80, DataUtilCalc.getInstance().convertToTicketItem(menuItem, ticket, 2, false, null, false, false).getUnitPrice(), 0.001);
	}

	private Double price() {
		return price(null, null, null, null, null);
	}

	private Double price(OrderType orderType, Department department, SalesArea salesArea, Customer customer, IUnit unit) {
		return DataProvider.get().getPriceFromPriceRule(menuItem, orderType, department, salesArea, customer, unit);
	}

	private static <T extends BaseModel> T withId(T model, String id) {
		model.setId(id);
		return model;
	}

	private static InventoryUnit unit(String code) {
		InventoryUnit unit = withId(new InventoryUnit(), "unit-" + code);
		unit.setCode(code);
		return unit;
	}

	/** An active rule for the table, with the given priority. */
	private static PriceRule rule(String tableId, Integer priority) {
		PriceRule rule = withId(new PriceRule(), "rule-" + tableId);
		rule.setActive(true);
		rule.setPriceTableId(tableId);
		rule.setPriority(priority);
		return rule;
	}

	private static PriceTableItem row(String tableId, String menuItemId, String unit, double price) {
		PriceTableItem row = withId(new PriceTableItem(), tableId + "/" + menuItemId + "/" + unit + "/" + price);
		row.setPriceTableId(tableId);
		row.setMenuItemId(menuItemId);
		row.setUnit(unit);
		row.setPrice(price);
		return row;
	}

	private static void save(Object... entities) {
		try (Session session = PriceRuleDAO.getInstance().createNewSession()) {
			session.beginTransaction();
			for (Object entity : entities) {
				session.save(entity);
			}
			session.getTransaction().commit();
		}
	}

	/** Other test classes share the in-memory database. */
	private static void clean() {
		try (Session session = PriceRuleDAO.getInstance().createNewSession()) {
			session.beginTransaction();
			for (String table : new String[] { "CUSTOMER_GROUP_MEMBER", "CUSTOMER_GROUP", "CUSTOMER", "PRICE_TABLE_ITEM", "PRICE_RULE" }) {
				session.createNativeQuery("delete from " + table).executeUpdate();
			}
			session.getTransaction().commit();
		}
	}
}
