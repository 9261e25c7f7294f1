/*
 * Checks how DataUtilCalc turns menu items into ticket items and converts prices, costs and
 * quantities between inventory units, unit groups and stock units. Each test builds its own menu
 * items, units and groups with the static helpers at the bottom. Tax groups, agents, categories
 * and menu groups are registered with the DataProvider host so that lookups by id find them. setUp
 * runs PluginHost.load before each test, which points the registry at the plug-in calculators and
 * resets the host outlet. Most conversions go through the convert helper, and double results are
 * compared within E.
 */
package com.pelbeno.pos.pricecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.floreantpos.model.util.ReferralCommissionType.STANDARD;

import com.floreantpos.PosException;
import com.floreantpos.model.Agent;
import com.floreantpos.model.BaseModel;
import com.floreantpos.model.Discount;
import com.floreantpos.model.IUnit;
import com.floreantpos.model.InventoryStockUnit;
import com.floreantpos.model.InventoryUnit;
import com.floreantpos.model.InventoryUnitGroup;
import com.floreantpos.model.MenuCategory;
import com.floreantpos.model.MenuGroup;
import com.floreantpos.model.MenuItem;
import com.floreantpos.model.ModifiableTicketItem;
import com.floreantpos.model.OrderType;
import com.floreantpos.model.SubOrderType;
import com.floreantpos.model.TaxGroup;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.TicketItemModifier;
import com.floreantpos.model.ext.UnitBaseItemPrice;
import com.floreantpos.model.util.DataProvider;
import com.floreantpos.model.util.ServiceChargeType;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Menu item ids start with "du-": no price rule prices them. */
public class DataUtilCalcTest {

	/**
	 * Tolerance for the double comparisons; one thousandth absorbs the floating-point error from
	 * divisions such as 24 / 12 and from two-place rounding.
	 */
	private static final double E = 0.001;
	/**
	 * The calculator under test, taken from the same singleton accessor that PluginHost.load puts
	 * into the registry.
	 */
	private final DataUtilCalc calc = DataUtilCalc.getInstance();

	@Before
	public void setUp() {
		// This must run before any conversion, because the registry slots and the host outlet are
		// only set here. Replacing the outlet also drops the outlet tax group that the tax test
		// sets, so it does not reach later tests.
		PluginHost.load();
	}

	/** No rule: menu price 4.50; the host prices 2 x 4.50 = 9.00, item group 10% -> tax 0.90. */
	@Test
	public void menuItemBecomesTicketItemAtMenuPrice() {
		MenuItem menu = menuItem("du-plain", 4.50, 2.00);
		menu.setTaxGroup(taxGroup("du-tg-10", 10));

		// Quantity 2 and no destination unit, with every flag false: the unit price stays at the
		// plain menu price.
		TicketItem item = calc.convertToTicketItem(menu, new Ticket(), 2, false, null, false, false);
		assertEquals(4.50, item.getUnitPrice(), E);

		// Subtotal, tax and total are read only after calculatePrice, which prices the 2 x 4.50
		// line through the host.
		item.calculatePrice();
		assertEquals(9.00, item.getSubtotalAmount(), E);
		assertEquals(0.90, item.getTaxAmount(), E);
		assertEquals(9.90, item.getTotalAmount(), E);
	}

	/** Parent 10.00 + variant 2.50 = 12.50; the group comes from the parent. */
	@Test
	public void variantIsParentPlusDeltaAndNeedsParent() {
		MenuItem parent = menuItem("du-parent", 10.00, 0);
		parent.setMenuGroupId("du-group");
		MenuItem variant = menuItem("du-variant", 2.50, 0);
		variant.setVariant(true);
		// The conversion must throw PosException for a variant with no parent; fail ends the test
		// if it returns instead.
		try {
			convert(variant, new Ticket(), null);
			fail("variant without parent");
		} catch (PosException expected) {
		}

		// Once a parent is set, the price becomes the parent's 10.00 plus the variant's 2.50, and
		// the group id comes from the parent because the variant has none.
		variant.setParentMenuItem(parent);
		TicketItem item = convert(variant, new Ticket(), null);
		assertEquals(12.50, item.getUnitPrice(), E);
		assertEquals("du-group", item.getGroupId());
	}

	@Test
	public void priceAndCostAreConvertedToDestinationUnit() {
		MenuItem menu = menuItem("du-box-item", 12.00, 24.00);
		// The box is the base unit at rate 1, so the piece's rate of 12 alone sets the divisor.
		menu.setUnit(unit("du-box", 1, true));

		// box 12.00, cost 24.00; in pieces (12 / 1 = 12): 1.00, cost 2.00
		TicketItem item = convert(menu, new Ticket(), unit("du-piece", 12, false));
		assertEquals(1.00, item.getUnitPrice(), E);
		assertEquals(2.00, item.getUnitCost(), E);
		assertEquals("du-piece", item.getUnitName());

		// stock unit (rate 6, cost 30): price 12 / 6 = 2.00, cost 30 / 6 = 5.00
		item = convert(menu, new Ticket(), stock("du-pack", 6, 8.00, 30.00));
		assertEquals(2.00, item.getUnitPrice(), E);
		assertEquals(5.00, item.getUnitCost(), E);
		// A stock-unit destination marks the line as sold by package.
		assertEquals("PACKAGING_UNIT", item.getUnitType());
	}

	@Test
	public void editablePriceIsKeptAndOnlinePriceIsUsed() {
		MenuItem menu = menuItem("du-editable", 12.00, 24.00);
		menu.setUnit(unit("du-box", 1, true));
		menu.setEditablePrice(true);
		// The map key matches the outlet id set on the ticket below, which is how the online price
		// is found.
		menu.getOnlinePrices().put("outlet-9", 9.00);
		Ticket ticket = new Ticket();
		ticket.setOutletId("outlet-9");

		// checked editable price stays 12.00 in a unit of 12; cost 24 / 12 = 2.00
		TicketItem item = calc.convertToTicketItem(menu, ticket, 1, false, unit("du-piece", 12, false), true, false);
		assertEquals(12.00, item.getUnitPrice(), E);
		assertEquals(2.00, item.getUnitCost(), E);

		// unchecked: the ticket outlet's online price
		item = calc.convertToTicketItem(menu, ticket, 1, false, null, false, true);
		assertEquals(9.00, item.getUnitPrice(), E);

		// no unit: sold by package
		menu.setUnit(null);
		item = calc.convertToTicketItem(menu, ticket, 1, false, null, true, false);
		assertEquals("PACKAGING_UNIT", item.getUnitType());
	}

	@Test
	public void taxesFollowOrderTypeSubOrderTypeAndOutlet() {
		// These two groups are registered only so that the property values "du-tg-3" and "du-tg-5"
		// resolve by id; the menu item never holds them directly.
		taxGroup("du-tg-3", 3);
		taxGroup("du-tg-5", 5);
		MenuItem menu = menuItem("du-taxed", 10, 0);
		menu.setTaxGroup(taxGroup("du-tg-10", 10));
		// The property key is the order type id followed by ".taxgroup", so it applies only while
		// the ticket has this order type.
		menu.addProperty("du-ot.taxgroup", "du-tg-5");
		OrderType orderType = new OrderType();
		orderType.setId("du-ot");
		orderType.setForHereTaxGroup(taxGroup("du-tg-4", 4));
		orderType.setToGoTaxGroup(taxGroup("du-tg-8", 8));
		Ticket ticket = new Ticket();
		ticket.setOrderType(orderType);

		// "<orderTypeId>.taxgroup" beats the item's group
		assertEquals(5, taxRate(convert(menu, ticket, null)), E);
		// sub-order type, no property: the order type's for-here / to-go group
		ticket.setSubOrderType(SubOrderType.FOR_HERE);
		assertEquals(4, taxRate(convert(menu, ticket, null)), E);
		ticket.setSubOrderType(SubOrderType.TO_GO);
		assertEquals(8, taxRate(convert(menu, ticket, null)), E);
		// with the property "<orderTypeId>.for_here.taxgroup"
		menu.addProperty("du-ot.for_here.taxgroup", "du-tg-3");
		ticket.setSubOrderType(SubOrderType.FOR_HERE);
		assertEquals(3, taxRate(convert(menu, ticket, null)), E);

		// no item group: the order type's default group
		ticket.setSubOrderType(null);
		orderType.setDefaultTaxGroup(taxGroup("du-tg-7", 7));
		// A fresh menu item carries neither a tax group nor the order-type properties, so the
		// order type's default group decides.
		assertEquals(7, taxRate(convert(menuItem("du-untaxed", 10, 0), ticket, null)), E);
		// no group at all, no order type default: the outlet's
		orderType.setDefaultTaxGroup(null);
		// The outlet was created in setUp, so this group is gone for the next test.
		DataProvider.get().getOutlet().setTaxGroup(taxGroup("du-tg-2", 2));
		assertEquals(2, taxRate(convert(menuItem("du-untaxed", 10, 0), ticket, null)), E);
	}

	@Test
	public void onlyEnabledUnexpiredAutoApplyDiscountsAreAttached() {
		// Four discounts: one manual, one disabled, one expired at the epoch, and one enabled
		// auto-apply discount valued 10.
		Discount on = discount("du-d-on", true);
		on.setValue(10.0);
		Discount off = discount("du-d-off", true);
		off.setEnabled(false);
		Discount expired = discount("du-d-old", true);
		expired.setExpiryDate(new Date(0));
		MenuItem menu = menuItem("du-disc", 20, 0);
		// The valid discount is listed last, so finding it shows that the others are skipped
		// rather than that the first entry is taken.
		menu.setDiscounts(Arrays.asList(discount("du-d-manual", false), off, expired, on));

		TicketItem item = convert(menu, new Ticket(), null);
		assertEquals(1, item.getDiscounts().size());
		TicketItemDiscount attached = item.getDiscounts().get(0);
		assertEquals("du-d-on", attached.getDiscountId());
		assertEquals(10.0, attached.getAmount(), E);
		// The attached discount copies the value 10.0 as its amount and starts with a coupon
		// quantity of 1.
		assertEquals(1.0, attached.getCouponQuantity(), E);
	}

	@Test
	public void labDoctorFeeBecomesModifier() {
		MenuItem lab = menuItem("du-lab", 100, 0);
		lab.setLabDoctorRequired(true);
		// The fee is given three decimals so the test can show that the modifier keeps 25.456
		// while the item's fee rate is rounded to 25.46.
		lab.setLabDoctorFee(25.456);
		lab.setPriceIncludesDoctorFee(true);

		// fee in price: info only; no service: fixed amount, rounded 25.46
		TicketItem item = convert(lab, new Ticket(), null);
		// A lab item that needs a doctor converts to a ModifiableTicketItem, and the fee becomes
		// its first modifier.
		assertTrue(item instanceof ModifiableTicketItem);
		TicketItemModifier fee = item.getTicketItemModifiers().get(0);
		assertTrue(fee.isInfoOnly());
		assertTrue(fee.isLabDoctorFee());
		assertEquals(25.456, fee.getUnitPrice(), E);
		assertEquals(25.46, item.getDoctorFeeRate(), E);
		assertEquals(ServiceChargeType.FIXEDAMOUNT, item.getDoctorFeeType());

		// service, fee not in price: charged, the menu item's rate and type
		lab.setService(true);
		lab.setPriceIncludesDoctorFee(false);
		lab.setDoctorFeeRate(20.0);
		lab.setDoctorFeeType("PERCENTAGE");
		item = convert(lab, new Ticket(), null);
		assertFalse(item.getTicketItemModifiers().get(0).isInfoOnly());
		assertEquals(20.0, item.getDoctorFeeRate(), E);
		assertEquals(ServiceChargeType.PERCENTAGE, item.getDoctorFeeType());
	}

	@Test
	public void referrerCommissionRate() {
		// The agent is registered so that the ticket's referrer id resolves to it; its rate is
		// held as the string "7.5".
		Agent agent = add(new Agent(), "du-agent");
		agent.setRfRateOnReport("7.5");
		agent.setRfOnReportType("STANDARD");
		// The category and group rates, 12 and 9, differ from each other and from the agent's
		// rate, so each assertion shows which source was used.
		add(new MenuCategory(), "du-cat").setRfRateOnReport(12);
		add(new MenuGroup(), "du-grp").setRfRateOnReport(9);
		Ticket ticket = new Ticket();
		ticket.setReferrerId("du-agent");
		MenuItem menu = menuItem("du-rf", 50, 0);
		menu.setRfOnReportType("CATEGORY");
		menu.setMenuCategoryId("du-cat");

		// STANDARD agent: the menu item's CATEGORY type gives the category's rate
		TicketItem item = convert(menu, ticket, null);
		assertEquals(12, item.getRfRateOnReport(), E);
		assertEquals("STANDARD", item.getRfOnReportType());
		// GROUP: the group's rate, 0 for a missing group
		menu.setRfOnReportType("GROUP");
		menu.setMenuGroupId("du-grp");
		// The item from the previous conversion is reused; only the menu item's type and group
		// change between these calls.
		assertEquals(9, calc.calculateReferrerCommissionRate(item, STANDARD, menu), E);
		menu.setMenuGroupId("du-grp-none");
		assertEquals(0, calc.calculateReferrerCommissionRate(item, STANDARD, menu), E);
		// other menu item types: its own rate and type
		menu.setRfOnReportType("FIXEDAMOUNT");
		menu.setRfRateOnReport("40");
		assertEquals(40, calc.calculateReferrerCommissionRate(item, STANDARD, menu), E);
		// The call also writes the menu item's own type onto the ticket item.
		assertEquals("FIXEDAMOUNT", item.getRfOnReportType());

		// B2B agent, pathology: B2B price; GREATER_THAN_SALES_PRICE keeps 7.5
		agent.setAgentType("B2B");
		menu.setProductType("PATHOLOGY");
		menu.setB2bPrice(30.0);
		item = convert(menu, ticket, null);
		assertEquals(30.00, item.getUnitPrice(), E);
		assertEquals("GREATER_THAN_SALES_PRICE", item.getRfOnReportType());
		assertEquals(7.5, item.getRfRateOnReport(), E);
	}

	@Test
	public void unitsOfItemGroupStockAndMedicine() {
		// kg has no unit group yet, so only the item's own unit is a candidate.
		InventoryUnit kg = unit("du-kg", 1, true);
		kg.setStockCountable(true);
		MenuItem menu = menuItem("du-units", 0, 0);
		menu.setUnit(kg);
		// a unit without group; dropped if not countable and those are skipped
		assertEquals(Arrays.asList(kg), calc.getUnits(menu, false, false, true));
		// Once kg is no longer countable, the countable filter leaves nothing.
		kg.setStockCountable(false);
		assertTrue(calc.getUnits(menu, false, false, true).isEmpty());

		// gram is marked deleted, and pound is countable while kg is not, which lets the filters
		// tell them apart.
		InventoryUnit gram = unit("du-g", 1000, false);
		gram.setDeleted(true);
		InventoryUnit pound = unit("du-lb", 2.2, false);
		pound.setStockCountable(true);
		// Linking all three makes kg's group the source of the extra units.
		group(kg, gram, pound);
		InventoryStockUnit pack = stock("du-pack", 6, 0, 0);
		InventoryStockUnit recipe = stock("du-recipe", 2, 0, 0);
		// Only the recipe stock unit is flagged, so it is the one left out unless asked for.
		recipe.setRecipeUnit(true);
		menu.setStockUnits(Arrays.asList(pack, recipe));
		// group units but the deleted; stock units only when asked
		assertEquals(Arrays.asList(kg, pound), calc.getUnits(menu, false, true, false));
		// countable filter spares stock units; recipe units only when asked
		assertEquals(Arrays.asList(pound, pack), calc.getUnits(menu, true, false, true));
		// With the countable filter off, kg comes back; the result lists group units first, then
		// stock units in their list order.
		assertEquals(Arrays.asList(kg, pound, pack, recipe), calc.getUnits(menu, true, true, false));
		// medicine: stock units only (host: with stock, without recipe units)
		menu.setProductType("MEDICINE");
		// For MEDICINE the menu item's own getUnits returns only the pack, without kg, pound or
		// the recipe unit.
		assertEquals(Arrays.asList(pack), menu.getUnits());
	}

	/** Group: box (base), piece (12); cost 24, variant cost 6. */
	@Test
	public void costByUnitIdByUnitAndVariantCost() {
		InventoryUnit box = unit("du-box", 1, true);
		InventoryUnit piece = unit("du-piece", 12, false);
		group(box, piece);
		MenuItem menu = menuItem("du-cost", 0, 24.00);
		menu.setUnit(box);
		menu.setVariantCost(6.0);
		// The stock unit "du-piece" shares its id with the group piece but has cost 99, so the
		// result shows which one is looked up first.
		menu.setStockUnits(Arrays.asList(stock("du-piece", 1, 0, 99.00), stock("du-pack", 6, 0, 30.00)));

		// group unit beats the stock unit of that id: 24 / 12 = 2.00
		assertEquals(2.00, calc.getCost(menu, "du-piece"), E);
		// stock unit: own cost, unconverted
		assertEquals(30.00, calc.getCost(menu, "du-pack"), E);
		// An id found in neither the group nor the stock units falls back to the menu cost of
		// 24.00.
		assertEquals(24.00, calc.getCost(menu, "du-none"), E);
		// variant cost: 6 / 12 = 0.50
		assertEquals(0.50, calc.getVariantCost(menu, piece), E);
	}

	@Test
	public void costAndPriceConversion() {
		InventoryUnit dozen = unit("du-dozen", 12, false);
		InventoryUnit half = unit("du-half", 6, false);
		// du-base has rate 12 but the base flag, while dozen has the same rate without it, so the
		// flag alone explains the different results.
		InventoryUnit base = unit("du-base", 12, true);
		// a non-base source scales first: 5 x 12 = 60, / 6 = 10
		assertEquals(10.00, calc.calculateCost(5.0, dozen, half, null), E);
		assertEquals(10.00, calc.calculatePrice(5.0, dozen, half, null), E);
		// The test-item price conversion gives the same 10.00 for this non-base pair.
		assertEquals(10.00, calc.calculateTestItemPrice(5.0, dozen, half), E);
		// a base source does not: 6 / 6 = 1
		assertEquals(1.00, calc.calculateCost(6.0, base, half, null), E);
		assertEquals(1.00, calc.calculatePrice(6.0, base, half, null), E);
		// same unit (null cost -> 0), stock target or missing unit: unchanged
		assertEquals(0.0, calc.calculateCost(null, half, half, null), E);
		assertEquals(5.0, calc.calculateCost(5.0, dozen, stock("du-s", 6, 0, 0), null), E);
		assertEquals(5.0, calc.calculateTestItemPrice(5.0, dozen, stock("du-s", 6, 0, 0)), E);
		assertEquals(5.0, calc.calculatePrice(5.0, null, half, null), E);
		// the target's MULTIPLICATION rule, as written, also gives 60 x 1 / 6 = 10
		half.addProperty("conversion.rule", "MULTIPLICATION");
		assertEquals(10.00, calc.calculateCost(5.0, dozen, half, null), E);
		assertEquals(10.00, calc.calculatePrice(5.0, dozen, half, null), E);
		// zero target rate: 0
		half.setConversionRate(0);
		// Cost is 0 here, not the infinity that 60 / 0 would give in double arithmetic.
		assertEquals(0.0, calc.calculateCost(5.0, dozen, half, null), E);
	}

	@Test
	public void unitQuantity() {
		MenuItem menu = menuItem("du-uq", 0, 0);
		InventoryStockUnit s6 = stock("du-s6", 6, 0, 0);
		// two stock units: source / destination = 12 / 6 = 2
		assertEquals(2.0, menu.getUnitQuantity(stock("du-s12", 12, 0, 0), s6), E);
		// A stock source with rate 0 gives the destination rate, 6.
		assertEquals(6.0, calc.getUnitQuantity(stock("du-s0", 0, 0, 0), s6, menu), E);
		// others: destination / source = 12 / 2 = 6; zero source: destination rate
		assertEquals(6.0, calc.getUnitQuantity(unit("du-two", 2, false), unit("du-12", 12, false), menu), E);
		assertEquals(6.0, calc.getUnitQuantity(unit("du-zero", 0, false), s6, menu), E);
		// No source unit gives 1.
		assertEquals(1.0, calc.getUnitQuantity(null, s6, menu), E);
	}

	/** Item unit dozen (12, not base) in a group with half (2); stock pack of base value 5. */
	@Test
	public void baseUnitQuantity() {
		InventoryUnit dozen = unit("du-dz", 12, false);
		group(dozen, unit("du-half", 2, false));
		MenuItem menu = menuItem("du-buq", 0, 0);
		menu.setUnit(dozen);
		InventoryStockUnit pack = stock("du-pack", 1, 0, 0);
		pack.setBaseUnitValue(5);
		menu.setStockUnits(Arrays.asList(pack));

		assertEquals(60.0, calc.getBaseUnitQuantity("du-pack", menu), E); // 12 x 5
		assertEquals(6.0, calc.getBaseUnitQuantity("du-half", menu), E); // 12 / 2
		// An id found in neither the group nor the stock units gives 1.
		assertEquals(1.0, calc.getBaseUnitQuantity("du-none", menu), E);
		// With dozen as base unit, the pack's base value 5 is returned without being multiplied by
		// 12.
		dozen.setBaseUnit(true);
		assertEquals(5.0, calc.getBaseUnitQuantity("du-pack", menu), E);
		dozen.setBaseUnit(false);
		// A MEDICINE item also returns the pack's base value as is, even with a non-base unit.
		menu.setProductType("MEDICINE");
		assertEquals(5.0, calc.getBaseUnitQuantity("du-pack", menu), E);
	}

	@Test
	public void destinationUnitPrice() {
		MenuItem menu = menuItem("du-dest", 120, 0);
		// pack and piece both have rate 12, so only the pack's own price of 8 can make their
		// results differ.
		InventoryStockUnit pack = stock("du-pack", 12, 8.0, 0);
		InventoryUnit piece = unit("du-piece", 12, false);
		// 120 / 12 = 10; no unit gives 0
		assertEquals(10.0, calc.getDestinationUnitPrice(menu, pack, 120.0, 12), E);
		// A null unit gives 0 instead of 120 / 12.
		assertEquals(0.0, calc.getDestinationUnitPrice(menu, null, 120.0, 12), E);
		// unit selection: a stock unit's own price 8, other units still 10
		menu.setAllowUnitSelection(true);
		assertEquals(8.0, calc.getDestinationUnitPrice(menu, pack, 120.0, 12), E);
		assertEquals(10.0, calc.getDestinationUnitPrice(menu, piece, 120.0, 12), E);
		menu.setAllowUnitSelection(false);
		// allowUnitWiseSelection alone also switches the stock unit to its own price.
		menu.setAllowUnitWiseSelection(true);
		assertEquals(8.0, calc.getDestinationUnitPrice(menu, pack, 120.0, 12), E);

		// no rule for a variant: (20 + parent 100) / 12 = 10
		MenuItem variant = menuItem("du-dest-v", 20, 0);
		variant.setVariant(true);
		variant.setParentMenuItem(menuItem("du-dest-p", 100, 0));
		// This overload takes the ticket and derives the price from the variant and its parent,
		// rather than from a passed price.
		assertEquals(10.0, calc.getDestinationUnitPrice(new Ticket(), variant, piece, 12), E);
	}

	/** Box (base) at 12.00, piece (12) in its group, stock pack at 8.00. */
	@Test
	public void unitBasePriceList() {
		InventoryUnit box = unit("du-box", 1, true);
		group(box, unit("du-piece", 12, false));
		MenuItem menu = menuItem("du-list", 12.00, 0);
		menu.setUnit(box);
		// The case has price 0, which tests the fallback to the item's price.
		menu.setStockUnits(Arrays.asList(stock("du-pack", 6, 8.00, 0), stock("du-case", 6, 0, 0)));

		// own unit skipped; group unit 0 unless regenerated; stock unit its price, or the item's when it has none
		List<UnitBaseItemPrice> prices = calc.buildUnitBasePriceList(menu, false);
		// Three entries: piece, pack and case; the box is left out as the item's own unit.
		assertEquals(3, prices.size());
		assertEquals("du-piece", prices.get(0).getUnitId());
		assertEquals(0.0, prices.get(0).getPrice(), E);
		assertEquals("du-pack", prices.get(1).getUnitId());
		assertEquals(8.00, prices.get(1).getPrice(), E);
		// The case's own price is 0, so the list entry takes the item's 12.00.
		assertEquals(12.00, prices.get(2).getPrice(), E);

		// regenerated: 12 / 12 = 1.00
		menu.setStockUnits(null);
		prices = calc.buildUnitBasePriceList(menu, true);
		assertEquals(1, prices.size());
		assertEquals(1.00, prices.get(0).getPrice(), E);
	}

	/**
	 * Quantity 1, the given unit, and the three boolean arguments false.
	 */
	private TicketItem convert(MenuItem menu, Ticket ticket, IUnit unit) {
		return calc.convertToTicketItem(menu, ticket, 1, false, unit, false, false);
	}

	/**
	 * Each group built by taxGroup holds exactly one tax, so the first tax's rate is the group's
	 * rate.
	 */
	private static double taxRate(TicketItem item) {
		return item.getTaxes().get(0).getRate();
	}

	/**
	 * The id doubles as display name; no unit, group or tax group is set, so each test adds only
	 * what it checks.
	 */
	private static MenuItem menuItem(String id, double price, double cost) {
		MenuItem menu = new MenuItem();
		menu.setId(id);
		menu.setDisplayName(id);
		menu.setPrice(price);
		menu.setCost(cost);
		return menu;
	}

	/**
	 * The name equals the id, which is why unit names such as "du-piece" can be asserted directly.
	 */
	private static InventoryUnit unit(String id, double rate, boolean base) {
		InventoryUnit unit = new InventoryUnit();
		unit.setId(id);
		unit.setName(id);
		unit.setConversionRate(rate);
		unit.setBaseUnit(base);
		return unit;
	}

	/**
	 * Sets the list on the group and the back reference on each unit. The list keeps argument
	 * order, which the ordered getUnits assertions rely on.
	 */
	private static void group(InventoryUnit... units) {
		InventoryUnitGroup group = new InventoryUnitGroup();
		group.setUnits(Arrays.asList(units));
		for (InventoryUnit unit : units) {
			unit.setUnitGroup(group);
		}
	}

	/**
	 * A stock unit with its own rate, price and cost, separate from any unit group.
	 */
	private static InventoryStockUnit stock(String id, double rate, double price, double cost) {
		InventoryStockUnit unit = new InventoryStockUnit();
		unit.setId(id);
		unit.setName(id);
		unit.setConversionRate(rate);
		unit.setPrice(price);
		unit.setCost(cost);
		return unit;
	}

	/**
	 * The group is registered with the host so that lookups by id, such as the tax-group
	 * properties, find it.
	 */
	private static TaxGroup taxGroup(String id, double rate) {
		TaxGroup group = add(new TaxGroup(), id);
		group.getTaxes().add(PluginHost.tax(rate));
		return group;
	}

	/**
	 * Sets the id, registers the object with the host and returns it with its own type, so setters
	 * can be chained as with the category and group.
	 */
	private static <T extends BaseModel> T add(T object, String id) {
		object.setId(id);
		DataProvider.get().addObject(object);
		return object;
	}

	/**
	 * Only the id and the auto-apply flag are set; enabled state, expiry and value are left as the
	 * constructor makes them.
	 */
	private static Discount discount(String id, boolean autoApply) {
		Discount discount = new Discount();
		discount.setId(id);
		discount.setAutoApply(autoApply);
		return discount;
	}
}
