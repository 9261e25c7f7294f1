/*
 * Checks the price arithmetic of ticket items, their modifiers and combos against small
 * hand-worked examples, mostly through TicketItemPriceCalcV2 and the calculatePrice methods of
 * items and tickets. Each test builds its ticket, items, discounts and modifiers in memory with
 * PluginHost helpers, runs one calculation, then reads the stored amounts back. Covered are item
 * and ticket discounts, tax that is added, included or exempt, service charge, doctor and referral
 * fees, group prices, counting and deleting modifiers, and the combo pricing modes. Some tests
 * register objects with DataProvider.get(); in the group pricing test the calculation finds the
 * modifier and multiplier by the ids the modifiers carry.
 */
package com.pelbeno.pos.pricecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.floreantpos.model.ComboGroup;
import com.floreantpos.model.ComboTicketItem;
import com.floreantpos.model.Doctor;
import com.floreantpos.model.MenuItem;
import com.floreantpos.model.MenuItemModifierSpec;
import com.floreantpos.model.MenuModifier;
import com.floreantpos.model.MenuModifierGroup;
import com.floreantpos.model.Multiplier;
import com.floreantpos.model.TaxGroup;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketDiscount;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.TicketItemModifier;
import com.floreantpos.model.TicketType;
import com.floreantpos.model.util.DataProvider;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class TicketItemPriceTest {
	/**
	 * One shared calculator instance, used for the calls the tests make on it directly rather than
	 * through calculatePrice.
	 */
	private final TicketItemPriceCalcV2 calc = TicketItemPriceCalcV2.getInstance();

	/**
	 * Runs before every test, so each test calls the PluginHost helpers only after this load.
	 */
	@Before
	public void setUp() {
		PluginHost.load();
	}

	/**
	 * Builds a zero-priced modifier named m with the given quantity and tags it with a group id,
	 * which the group price and count tests match against a spec's id; a null id joins no group.
	 */
	private static TicketItemModifier groupMod(TicketItem item, String groupId, double quantity) {
		TicketItemModifier modifier = PluginHost.modifier(item, "m", 0, quantity);
		modifier.setGroupId(groupId);
		return modifier;
	}

	/** 10.00 x 2 at 10%: 10% -> 1.00 x 2 = 2.00, then 3.00 fixed; type 2 (50) skipped. Unit tax (10 - 2.50) -> 0.75 x 2. */
	@Test
	public void itemDiscountsAndTaxExcluded() {
		TicketItem item = PluginHost.item(new Ticket(), "ip-1", 10.00, 2, 10.0);
		TicketItemDiscount percent = PluginHost.itemDiscount(item, 1, 10.0);
		TicketItemDiscount fixed = PluginHost.itemDiscount(item, 0, 3.0);
		// Type 2 is expected to end with a zero amount and to add nothing to the item's 5.00
		// discount.
		TicketItemDiscount skipped = PluginHost.itemDiscount(item, 2, 50.0);

		item.calculatePrice();

		assertEquals(2.00, percent.getAmount(), 0.001);
		assertEquals(3.00, fixed.getAmount(), 0.001);
		assertEquals(0.00, skipped.getAmount(), 0.001);
		assertEquals(20.00, item.getSubtotalAmount(), 0.001);
		assertEquals(5.00, item.getDiscountAmount(), 0.001);
		assertEquals(1.50, item.getTaxAmount(), 0.001);
		// The total is the subtotal 20.00, less the 5.00 discount, plus the 1.50 tax.
		assertEquals(16.50, item.getTotalAmount(), 0.001);
	}

	/** Item 11.00 x 2 at 10%: 11 / 1.1 -> tax 1.00 a unit. Modifier 11.50 x 2 at 10% + 5%: base 10.00, tax 1.50 a unit. */
	@Test
	public void taxIncludedIsTakenOutOfThePrice() {
		Ticket ticket = new Ticket();
		ticket.setTaxIncluded(true);
		TicketItem item = PluginHost.item(ticket, "ip-2", 11.00, 2, 10.0);
		item.setTaxIncluded(true);
		// The modifier's quantity 1 is per item unit, so with the item at 2 its amounts count two
		// units.
		TicketItemModifier modifier = PluginHost.modifier(item, "ip-2m", 11.50, 1, 10.0, 5.0);
		modifier.setTaxIncluded(true);

		item.calculatePrice();

		// 11.50 / 1.15 = 10.00, so the combined 15% leaves 1.50 a unit and 3.00 for two, while the
		// total stays 11.50 x 2 = 23.00 because the tax sits inside the price.
		assertEquals(3.00, modifier.getTaxAmount(), 0.001);
		assertEquals(23.00, modifier.getTotalAmount(), 0.001);
		assertEquals(2.00, item.getTaxes().get(0).getTaxAmount(), 0.001);
		// The item's figures add the modifier's: subtotal 22.00 + 23.00, tax 2.00 + 3.00, and with
		// tax included the total equals the subtotal.
		assertEquals(45.00, item.getSubtotalAmount(), 0.001);
		assertEquals(5.00, item.getTaxAmount(), 0.001);
		assertEquals(45.00, item.getTotalAmount(), 0.001);
	}

	/** 10.00 x 3 at 8% on an exempt ticket: no tax, 0.80 x 3 recorded as exempt; modifier 1.00 x 2 a unit: 0.08 x 6. */
	@Test
	public void taxExemptTicketRecordsTheTaxAsExempt() {
		Ticket ticket = new Ticket();
		ticket.setTaxExempt(true);
		TicketItem item = PluginHost.item(ticket, "ip-3", 10.00, 3, 8.0);
		// The modifier's 2 a unit times the item's 3 gives six modifier units.
		TicketItemModifier modifier = PluginHost.modifier(item, "ip-3m", 1.00, 2, 8.0);

		item.calculatePrice();

		assertEquals(0.00, item.getTaxAmount(), 0.001);
		// The item's exempt amount holds only its own 0.80 x 3; the modifier keeps its 0.48 apart,
		// and the total 30.00 + 6.00 carries no tax.
		assertEquals(2.40, item.getTaxExemptAmount(), 0.001);
		assertEquals(0.48, modifier.getTaxExemptAmount(), 0.001);
		assertEquals(36.00, item.getTotalAmount(), 0.001);
	}

	/** 20.00 x 2 with 50% off: item rate 10% -> 2.00 a unit; outlet 5% -> 1.00; 5% of the discounted 10.00 -> 0.50. */
	@Test
	public void serviceChargeFromItemOrOutletRate() {
		Ticket ticket = new Ticket();
		ticket.setServiceChargeApplicable(true);
		ticket.setOutletServiceChargeRate(5.0);
		TicketItem item = PluginHost.item(ticket, "ip-4", 20.00, 2);
		item.setServiceChargeApplicable(true);
		item.setServiceChargeRate(10.0);
		PluginHost.itemDiscount(item, 1, 50.0);

		// The 10% rate is applied to the undiscounted unit 20.00, giving 2.00 a unit; the total is
		// 40.00 less the 20.00 discount plus the 4.00 charge.
		item.calculatePrice();
		assertEquals(4.00, item.getServiceCharge(), 0.001);
		assertEquals(24.00, item.getTotalAmount(), 0.001);

		// With a zero item rate the ticket's 5% outlet rate is used instead: 1.00 a unit, 2.00 in
		// all.
		item.setServiceChargeRate(0.0);
		item.calculatePrice();
		assertEquals(2.00, item.getServiceCharge(), 0.001);

		// Now the charge is taken on the discounted unit 10.00, so 0.50 a unit.
		ticket.setDiscountOnSerivceCharge(true);
		item.calculatePrice();
		assertEquals(1.00, item.getServiceCharge(), 0.001);
	}

	/**
	 * 10.00 x -2 with 3.00 off: discount -3.00. A return of 1 of 3 sold at 100.00 with 30.00 off, recorded at 80.00:
	 * 100 - 80 = 20, capped at the returned share 30 / 3 = 10.
	 */
	@Test
	public void negativeSubtotalGivesNegativeDiscount() {
		Ticket ticket = new Ticket();
		TicketItem item = PluginHost.item(ticket, "ip-5", 10.00, -2);
		PluginHost.itemDiscount(item, 0, 3.0);
		// The fixed discount takes the sign of the -20.00 subtotal, so the total is -20.00 -
		// (-3.00) = -17.00.
		item.calculatePrice();
		assertEquals(-3.00, item.getDiscountAmount(), 0.001);
		assertEquals(-17.00, item.getTotalAmount(), 0.001);

		PluginHost.item(ticket, "ip-5-sold", 100.00, 3);
		TicketItem returned = PluginHost.item(ticket, "ip-5-back", 100.00, -1);
		// The return points by id at the sold item on the same ticket, and 80.00 is its recorded
		// unit price after discount.
		returned.setVoidedItemId("ip-5-sold");
		returned.setUnitPriceWithoutModifierAfterDiscount(80.0);
		PluginHost.itemDiscount(returned, 0, 30.0);
		returned.calculatePrice();
		// The expected discount follows from the recorded unit price and the sold item, not from
		// the fixed 30.00 the return carries, and it is negative like the quantity.
		assertEquals(-10.00, returned.getDiscountAmount(), 0.001);
	}

	/** 10.00 x 2 at 10%, cost 4; modifier 1.50 x 2 a unit = 4 x 1.50 = 6.00, tax 0.15 x 4, cost 0.50 x 4; info-only adds nothing. */
	@Test
	public void modifiersAreSummedIntoTheItem() {
		TicketItem item = PluginHost.item(new Ticket(), "ip-6", 10.00, 2, 10.0);
		item.setUnitCost(4.0);
		TicketItemModifier modifier = PluginHost.modifier(item, "ip-6m", 1.50, 2, 10.0);
		modifier.setUnitCost(0.5);
		TicketItemModifier info = PluginHost.modifier(item, "ip-6i", 5.00, 1);
		info.setInfoOnly(true);

		item.calculatePrice();

		// The modifier counts 2 a unit times the item's 2, four units: 6.00 and tax 0.60; with no
		// discounts it records no discountDetail.
		assertEquals(6.00, modifier.getSubTotalAmount(), 0.001);
		assertEquals(0.60, modifier.getTaxAmount(), 0.001);
		assertNull(modifier.getProperty("discountDetail"));
		// Its own calculation gives the info-only modifier a zero subtotal, so none of its 5.00
		// reaches the item.
		info.calculatePrice();
		assertEquals(0.00, info.getSubTotalAmount(), 0.001);
		// Item sums: subtotal 20.00 + 6.00, tax 2.00 + 0.60, total 26.00 + 2.60; the figures
		// without modifiers stay 20.00 and 22.00, and the cost is 4 x 2 + 0.50 x 4 = 10.00.
		assertEquals(26.00, item.getSubtotalAmount(), 0.001);
		assertEquals(20.00, item.getSubtotalAmountWithoutModifiers(), 0.001);
		assertEquals(2.60, item.getTaxAmount(), 0.001);
		assertEquals(28.60, item.getTotalAmount(), 0.001);
		assertEquals(22.00, item.getTotalAmountWithoutModifiers(), 0.001);
		assertEquals(10.00, item.getTotalCost(), 0.001);

		// not yet on an item: its own quantity, 1.50 x 2; a zero rate before 10% leaves 0.15 a unit
		TicketItemModifier loose = PluginHost.modifier(new TicketItem(), "ip-6l", 1.50, 2, 0.0, 10.0);
		// Detached, the modifier works from its own quantity 2 rather than 2 per item unit.
		loose.setTicketItem(null);
		loose.calculatePrice();
		assertEquals(0.30, loose.getTaxAmount(), 0.001);
		assertEquals(3.30, loose.getTotalAmount(), 0.001);
		// on an item not yet on a ticket: no ticket discount to spread, the plain figures stay
		item.setTicket(null);
		// Called straight on the modifier, without calculatePrice, after its item has lost its
		// ticket.
		TicketItemModifierPriceCalcV2.getInstance().calculateAdjustedPrice(modifier);
		assertEquals(6.00, modifier.getAdjustedSubtotal(), 0.001);
	}

	/**
	 * Item 1.00 x 2 takes 2.00 of the 3.00 off. Modifier 2.00 x 2 = 4.00: 3.00 as 300/4 = 75% -> 3.00, capped at the
	 * 1.00 left; then 10% of 4 - 1 = 3 -> 0.15 x 2 = 0.30. Modifier discount 1.30.
	 */
	@Test
	public void modifierSharesTheItemDiscounts() {
		TicketItem item = PluginHost.item(new Ticket(), "ip-7", 1.00, 2);
		TicketItemDiscount fixed = PluginHost.itemDiscount(item, 0, 3.0);
		TicketItemDiscount percent = PluginHost.itemDiscount(item, 1, 10.0);
		TicketItemModifier modifier = PluginHost.modifier(item, "ip-7m", 2.00, 1);

		item.calculatePrice();

		assertEquals(1.30, modifier.getDiscountAmount(), 0.001);
		assertEquals(2.70, modifier.getTotalAmount(), 0.001);
		// The fixed 3.00 first meets the item's own 2.00 and takes all of it, leaving 1.00 for the
		// modifier.
		assertEquals(2.00, fixed.getAmountWithoutModifiers(), 0.001);
		assertEquals(3.00, fixed.getAmount(), 0.001);
		// The item has nothing left after the fixed discount, so the 10% yields only the
		// modifier's 0.30, and the item's discount is 3.00 + 0.30.
		assertEquals(0.30, percent.getAmount(), 0.001);
		assertEquals(3.30, item.getDiscountAmount(), 0.001);
		// discountDetail is a JSON array with one entry per shared discount, in the item's order;
		// the fixed discount is stored as 75, a percentage of the modifier, with its capped 1.00.
		JSONArray detail = new JSONArray(modifier.getProperty("discountDetail"));
		assertEquals(2, detail.length());
		JSONObject share = detail.getJSONObject(0);
		assertEquals(0, share.getInt("originalType"));
		assertEquals(75.0, share.getDouble("value"), 0.001);
		assertEquals(1.00, share.getDouble("amount"), 0.001);
		assertEquals(0.30, detail.getJSONObject(1).getDouble("amount"), 0.001);
	}

	/**
	 * 100.00 x 2 with 20.00 off, 10% tax and service charge; modifier 1.00 (x 2) at 10%; 10% ticket discount, also on
	 * service charge. Unit 90 -> 81: subtotal 162, discount 200 - 162 = 38, tax 8.10 x 2, sc 8.10 x 2. Modifier 2.00
	 * -> 1.80: discount 0.20, tax 0.18, sc 0.18.
	 */
	@Test
	public void ticketDiscountAdjustsItemAndModifier() {
		Ticket ticket = new Ticket();
		ticket.setServiceChargeApplicable(true);
		ticket.setDiscountOnSerivceCharge(true);
		TicketDiscount ticketDiscount = new TicketDiscount();
		ticketDiscount.setType(1);
		ticketDiscount.setValue(10.0);
		ticket.getDiscounts().add(ticketDiscount);
		TicketItem item = PluginHost.item(ticket, "ip-8", 100.00, 2, 10.0);
		item.setServiceChargeApplicable(true);
		item.setServiceChargeRate(10.0);
		PluginHost.itemDiscount(item, 0, 20.0);
		TicketItemModifier modifier = PluginHost.modifier(item, "ip-8m", 1.00, 1, 10.0);

		// The whole ticket is calculated, so the 10% ticket discount is applied after each item's
		// own discount.
		ticket.calculatePrice();

		// The modifier's adjusted figures cover its 2.00 for two item units: 10% off gives 1.80,
		// and the tax and the service charge are each 10% of that.
		assertEquals(1.80, modifier.getAdjustedUnitPrice(), 0.001);
		assertEquals(0.20, modifier.getAdjustedDiscount(), 0.001);
		assertEquals(0.18, modifier.getAdjustedTax(), 0.001);
		assertEquals(0.18, modifier.getServiceCharge(), 0.001);
		assertEquals(81.00, item.getAdjustedUnitPrice(), 0.001);
		// The item's adjusted figures include the modifier's: subtotal 162.00 + 1.80, discount
		// 38.00 + 0.20, and tax and service charge 16.20 + 0.18 each.
		assertEquals(163.80, item.getAdjustedSubtotal(), 0.001);
		assertEquals(38.20, item.getAdjustedDiscount(), 0.001);
		assertEquals(16.38, item.getAdjustedTax(), 0.001);
		assertEquals(16.38, item.getServiceCharge(), 0.001);
		// The adjusted total is 163.80 + 16.38 tax + 16.38 service charge.
		assertEquals(196.56, item.getAdjustedTotal(), 0.001);
		// tax included: the total leaves out the tax but keeps the modifier's service charge, 163.80 + 16.38
		item.setTaxIncluded(true);
		ticket.calculatePrice();
		assertEquals(180.18, item.getAdjustedTotal(), 0.001);

		// discount not on service charge: modifier 1.20 x 2 keeps its 0.12 (5%); 1.08 a unit is taxed 0.11 x 2
		Ticket salad = new Ticket();
		salad.setServiceChargeApplicable(true);
		TicketDiscount saladDiscount = new TicketDiscount();
		saladDiscount.setType(1);
		saladDiscount.setValue(10.0);
		salad.getDiscounts().add(saladDiscount);
		TicketItem bowl = PluginHost.item(salad, "ip-8s", 10.00, 1);
		bowl.setServiceChargeApplicable(true);
		bowl.setServiceChargeRate(5.0);
		TicketItemModifier feta = PluginHost.modifier(bowl, "ip-8f", 1.20, 2, 10.0);

		salad.calculatePrice();

		// 2.40 less 10% is 2.16; the tax is rounded per unit, 0.108 to 0.11, then doubled to 0.22.
		assertEquals(2.16, feta.getAdjustedSubtotal(), 0.001);
		assertEquals(0.22, feta.getAdjustedTax(), 0.001);
		// The charge is 5% of the undiscounted 2.40, the same rate as the item's.
		assertEquals(0.12, feta.getServiceCharge(), 0.001);
	}

	/**
	 * 10% of the unit price 500 is 50. OT price with surgeon fee: 1000 - other combo item 300 = 700, less the 100
	 * discount = 600, which re-prices the surgery item; a discount of 800 floors the fee at 0.
	 */
	@Test
	public void doctorFee() {
		TicketItem lab = PluginHost.item(new Ticket(), "ip-9", 500.00, 2);
		lab.setLabDoctorRequired(true);
		lab.putDoctorFeeRate(10.0);
		lab.putDoctorFeeType("PERCENTAGE");
		lab.calculatePrice();
		// The percentage is taken of the unit price 500.00, not of the 1000.00 subtotal.
		assertEquals(50.00, lab.getLabDoctorFee(), 0.001);

		Doctor surgeon = new Doctor();
		surgeon.setId("ip-9-doctor");
		// Registered under the same id that the OT item names as its lab doctor.
		DataProvider.get().addObject(surgeon);
		Ticket ticket = new Ticket();
		ticket.setTicketType(TicketType.OT);
		ticket.setOTPriceIncludeSurgeonFees(true);
		TicketItem ot = PluginHost.item(ticket, "ip-9-ot", 1000.00, 1);
		ot.setProductType("OT");
		ot.setLabDoctorRequired(true);
		ot.setLabDoctorId("ip-9-doctor");
		TicketItem bed = PluginHost.item(new Ticket(), "ip-9-bed", 300.00, 1);
		// The bed's subtotal is set directly, and the fee subtracts this 300.00.
		bed.setSubtotalAmount(300.0);
		TicketItem surgery = PluginHost.item(new Ticket(), "ip-9-surgery", 0, 1);
		// The combo item with service type SURGERY is the one re-priced to the fee.
		surgery.setServiceType("SURGERY");
		ot.setComboItems(Arrays.asList(bed, surgery));
		TicketItemDiscount discount = PluginHost.itemDiscount(ot, 0, 100.0);

		ot.calculatePrice();
		assertEquals(600.00, ot.getLabDoctorFee(), 0.001);
		assertEquals(600.00, surgery.getSubtotalAmount(), 0.001);

		discount.setValue(800.0);
		ot.calculatePrice();
		// 1000 - 300 - 800 gives -100, and the fee is held at 0.
		assertEquals(0.00, ot.getLabDoctorFee(), 0.001);
	}

	/** Fixed fee 200 with 120 off the item: on an OUTDOOR ticket 80 is payable and 120 is the fee's discount. */
	@Test
	public void labDoctorFeeModifierOnOutdoorTicket() {
		Ticket ticket = new Ticket();
		ticket.setTicketType(TicketType.OUTDOOR);
		TicketItem item = PluginHost.item(ticket, "ip-10", 500.00, 1);
		item.setLabDoctorRequired(true);
		item.putDoctorFeeRate(200.0);
		item.putDoctorFeeType("FIXEDAMOUNT");
		PluginHost.itemDiscount(item, 0, 120.0);
		TicketItemModifier fee = PluginHost.modifier(item, "ip-10m", 200.00, 1);
		// The property marks this modifier as the doctor fee, and the second call lets the item's
		// discount reach it.
		fee.addProperty("labDoctorFee", "true");
		fee.putApplyDiscountOnDoctorFee(true);

		item.calculatePrice();
		// Fee 200 - 120 = 80 payable; the 120 is recorded as the modifier's discount and in the
		// item's property.
		assertEquals(80.00, item.getLabDoctorFee(), 0.001);
		assertEquals(120.00, fee.getDiscountAmount(), 0.001);
		assertEquals(80.0, Double.parseDouble(fee.getProperty("doctorFeePayableAmount")), 0.001);
		assertEquals(120.0, Double.parseDouble(item.getProperty("doctorFeeDiscountAmount")), 0.001);

		// 250 off is above the fee: nothing payable, the fee's discount capped at 200
		item.getDiscounts().get(0).setValue(250.0);
		item.calculatePrice();
		assertEquals(0.00, item.getLabDoctorFee(), 0.001);
		assertEquals(200.00, fee.getDiscountAmount(), 0.001);

		// Without the OUTDOOR type the discount is not taken from the fee, which stays at the full
		// 200.
		ticket.setTicketType(null);
		item.calculatePrice();
		assertEquals(200.00, item.getLabDoctorFee(), 0.001);
	}

	/** 200.00 x 2 with 10.00 off: 10% -> 20 x 2 = 40, less the discount 30; fixed 15 x 2 = 30, less it 20; 0% -> -10. */
	@Test
	public void referralCommissionOnReport() {
		Ticket ticket = new Ticket();
		ticket.setReferrerId("ip-11-referrer");
		TicketItem item = PluginHost.item(ticket, "ip-11", 200.00, 2);
		PluginHost.itemDiscount(item, 0, 10.0);
		item.putRfOnReportType("PERCENTAGE");
		item.putRfRateOnReport(10.0);
		item.calculatePrice();
		// 10% of the unit 200.00 is 20.00, times 2; the discount is left out until the ticket's
		// flag is set.
		assertEquals(40.00, item.getReferrerFeeOnReport(), 0.001);

		ticket.setApplyDiscountOnReferral(true);
		item.calculatePrice();
		// With the flag the 10.00 discount comes off: 40 - 10.
		assertEquals(30.00, item.getReferrerFeeOnReport(), 0.001);

		item.putRfOnReportType("FIXEDAMOUNT");
		item.putRfRateOnReport(15.0);
		item.calculatePrice();
		// Fixed 15 a unit: 15 x 2 = 30, less the 10.00 discount.
		assertEquals(20.00, item.getReferrerFeeOnReport(), 0.001);
		// fixed 250 x 2 - 10 = 490 is capped at the sales total 400
		item.putRfRateOnReport(250.0);
		item.calculatePrice();
		assertEquals(400.00, item.getReferrerFeeOnReport(), 0.001);

		item.putRfOnReportType("PERCENTAGE");
		item.putRfRateOnReport(0.0);
		// Called directly, the 0% rate gives 0, and the 10.00 discount takes the result below
		// zero.
		assertEquals(-10.00, calc.calculateCommissionOnReport(item), 0.001);
	}

	/** Price 2.00 and cost 0.80 at a 150% multiplier: 3.00 and 1.20. */
	@Test
	public void addTicketItemModifier() {
		// The store setting is made first, and the new modifier is expected to carry tax included.
		DataProvider.get().getStore().setItemPriceIncludesTax(true);
		TaxGroup taxGroup = new TaxGroup();
		taxGroup.getTaxes().add(PluginHost.tax(5.0));
		MenuItemModifierSpec spec = new MenuItemModifierSpec();
		spec.setId("ip-12-group");
		MenuModifier cheese = new MenuModifier();
		cheese.setId("ip-12-cheese");
		cheese.setDisplayName("Cheese");
		cheese.setPrice(2.00);
		cheese.setCost(0.80);
		cheese.setTaxGroup(taxGroup);
		cheese.setMenuItemModifierSpec(spec);
		Multiplier extra = new Multiplier();
		extra.setId("ip-12-extra");
		extra.setTicketPrefix("Extra");
		extra.setRate(150.0);
		TicketItem item = PluginHost.item(new Ticket(), "ip-12", 5.00, 1);

		// The 150% multiplier scales price and cost, 2.00 x 1.5 = 3.00 and 0.80 x 1.5 = 1.20, and
		// its ticket prefix goes before the name.
		TicketItemModifier modifier = calc.addTicketItemModifier(item, cheese, 1, null, extra, 1.0);
		assertEquals(3.00, modifier.getUnitPrice(), 0.001);
		assertEquals(1.20, modifier.getUnitCost(), 0.001);
		assertEquals("Extra Cheese", modifier.getName());
		// The multiplier name field holds the multiplier's id, and the group id comes from the
		// modifier's spec.
		assertEquals("ip-12-extra", modifier.getMultiplierName());
		assertEquals("ip-12-group", modifier.getGroupId());
		assertEquals(5.0, modifier.getTaxes().get(0).getRate(), 0.001);
		assertTrue(modifier.isTaxIncluded());
		// The modifier is linked both ways: it points to the item, and it is the item's first
		// modifier.
		assertSame(item, modifier.getTicketItem());
		assertSame(modifier, item.getTicketItemModifiers().get(0));

		// Without a multiplier the menu price, cost and display name are used as they are.
		TicketItemModifier plain = calc.addTicketItemModifier(item, cheese, 1, null, null, 1.0);
		assertEquals(2.00, plain.getUnitPrice(), 0.001);
		assertEquals(0.80, plain.getUnitCost(), 0.001);
		assertEquals("Cheese", plain.getName());
		assertNull(plain.getMultiplierName());
	}

	/** 10.00 for 3: 3.33, 3.33 and the rest 3.34. Without a group price each takes its menu price (x 200% multiplier). */
	@Test
	public void modifierPricesByGroup() {
		MenuItemModifierSpec spec = new MenuItemModifierSpec();
		spec.setId("ip-13-group");
		spec.getPrices().put(3, 10.00);
		TicketItem item = PluginHost.item(new Ticket(), "ip-13", 5.00, 1);
		TicketItemModifier first = groupMod(item, "ip-13-group", 1);
		first.setMultiplierName("ip-13-none");
		groupMod(item, "ip-13-group", 1);
		TicketItemModifier last = groupMod(item, "ip-13-group", 1);
		TicketItemModifier info = groupMod(item, "ip-13-group", 1);
		info.setInfoOnly(true);
		info.setUnitPrice(7.00);
		TicketItemModifier other = groupMod(item, "ip-13-other", 1);
		other.setUnitPrice(9.00);

		// The group price 10.00 for three is split over the group's three modifiers that are not
		// info-only, the last taking what rounding leaves: 10.00 - 3.33 - 3.33 = 3.34.
		calc.updateModifiersUnitPriceByGroup(item, spec);
		assertEquals(3.33, first.getUnitPrice(), 0.001);
		// Taking a group price clears the multiplier name.
		assertNull(first.getMultiplierName());
		assertEquals(3.34, last.getUnitPrice(), 0.001);
		// Info-only modifiers and those of another group keep their prices.
		assertEquals(7.00, info.getUnitPrice(), 0.001);
		assertEquals(9.00, other.getUnitPrice(), 0.001);

		MenuModifier loaded = new MenuModifier();
		loaded.setPrice(2.50);
		MenuModifier stored = new MenuModifier();
		stored.setId("ip-13-stored");
		stored.setPrice(4.00);
		DataProvider.get().addObject(stored);
		first.setMenuModifier(loaded);
		last.setItemId("ip-13-stored");
		spec.getPrices().clear();
		// With no group price each modifier falls back to a menu price: first from its attached
		// MenuModifier, last from the one found in DataProvider by its item id.
		calc.updateModifiersUnitPriceByGroup(item, spec);
		assertEquals(2.50, first.getUnitPrice(), 0.001);
		assertEquals(4.00, last.getUnitPrice(), 0.001);

		Multiplier twice = new Multiplier();
		twice.setId("ip-13-twice");
		twice.setRate(200.0);
		DataProvider.get().addObject(twice);
		first.setMultiplierName("ip-13-twice");
		// The 200% multiplier, found by its registered id, doubles the 2.50 menu price.
		calc.updateTicketItemModifiersPrice(Arrays.asList(first), spec);
		assertEquals(5.00, first.getUnitPrice(), 0.001);

		// quantities count: 6.00 for 3 is 2.00 a unit for a x 1 and b x 2
		spec.getPrices().put(3, 6.00);
		TicketItem pair = PluginHost.item(new Ticket(), "ip-13b", 5.00, 1);
		TicketItemModifier a = groupMod(pair, "ip-13-group", 1);
		TicketItemModifier b = groupMod(pair, "ip-13-group", 2);
		// Quantities 1 + 2 make three units, so 6.00 / 3 = 2.00 a unit for both.
		calc.updateModifiersUnitPriceByGroup(pair, spec);
		assertEquals(2.00, a.getUnitPrice(), 0.001);
		assertEquals(2.00, b.getUnitPrice(), 0.001);
	}

	/** Quantities 2 + 1 in the group count 3. */
	@Test
	public void countAndRequiredModifiers() {
		MenuItemModifierSpec spec = new MenuItemModifierSpec();
		spec.setId("ip-14-group");
		TicketItem item = PluginHost.item(new Ticket(), "ip-14", 5.00, 1);
		groupMod(item, "ip-14-group", 2);
		groupMod(item, "ip-14-group", 1);
		groupMod(item, "ip-14-other", 1);
		groupMod(item, null, 1);

		// Only the two modifiers carrying the spec's id count, by quantity; the other group and
		// the null id are left out.
		assertEquals(3, calc.countModifierFromGroup(item, spec));
		// An item with no modifiers passes while no minimum is set.
		assertTrue(calc.requiredModifiersAdded(new TicketItem(), spec));
		spec.setMinQuantity(3);
		assertTrue(calc.requiredModifiersAdded(item, spec));
		spec.setMinQuantity(4);
		assertFalse(calc.requiredModifiersAdded(item, spec));

		MenuModifierGroup group = new MenuModifierGroup();
		group.setMinQuantity(4);
		spec.setMinQuantity(0);
		// With group settings on, the modifier group's minimum 4 is used instead of the spec's 0.
		spec.setUseModifierGroupSettings(true);
		spec.setModifierGroup(group);
		assertFalse(calc.requiredModifiersAdded(item, spec));
	}

	@Test
	public void deleteModifierByIdentityOrByName() {
		TicketItem item = PluginHost.item(new Ticket(), "ip-15", 5.00, 1);
		TicketItemModifier salt = PluginHost.modifier(item, "Salt", 0, 1);
		TicketItemModifier sameSalt = PluginHost.modifier(item, "Salt", 0, 1);
		salt.setId("ip-15m");
		sameSalt.setId("ip-15m");
		TicketItemModifier pepper = PluginHost.modifier(item, "Pepper", 0, 1);
		List<TicketItemModifier> modifiers = item.getTicketItemModifiers();

		// Deletion is by identity: of two modifiers sharing id and name, only the one passed in
		// goes, and salt stays first.
		assertTrue(calc.deleteTicketItemModifier(item, sameSalt));
		assertSame(salt, modifiers.get(0));
		assertSame(pepper, modifiers.get(1));
		// Once removed, the same object is not found again, and an item that never held it returns
		// false.
		assertFalse(calc.deleteTicketItemModifier(item, sameSalt));
		assertFalse(calc.deleteTicketItemModifier(new TicketItem(), salt));

		// By name, sameSalt still matches salt and removes it; the list read earlier is the item's
		// own, so it shows the change.
		assertTrue(calc.deleteTicketItemModifierByName(item, sameSalt));
		assertEquals(Arrays.asList(pepper), modifiers);
		assertFalse(calc.deleteTicketItemModifierByName(item, sameSalt));
	}

	/**
	 * Combo 25.00 x 2. Grouped item 9.00 x 2 with a 1.00 modifier (extra 2.00 / 2 = 1.00), group price 5 x 2/2;
	 * item 3.00 x 4 outside groups (3 x 4/2 = 6).
	 */
	private static ComboTicketItem combo(MenuItem menuItem) {
		// The grouped item's combo-group price 5 differs from its menu price 8, and the combo's
		// menu price 30 differs from its unit price 25, so each pricing mode gives a different
		// total.
		Ticket ticket = new Ticket();
		MenuItem grouped = new MenuItem();
		grouped.setId("ip-16-a");
		grouped.setPrice(8.00);
		ComboGroup group = new ComboGroup();
		group.setItems(Arrays.asList(grouped));
		group.setPropertyStore(JsonParser.parseString("{\"itemModifiedPrices\":[{\"menuItemId\":\"ip-16-a\",\"price\":\"5\"}]}").getAsJsonObject());
		menuItem.setPrice(30.00);
		menuItem.setComboGroups(Arrays.asList(group));
		ComboTicketItem combo = new ComboTicketItem();
		combo.setMenuItem(menuItem);
		combo.setTicket(ticket);
		combo.setQuantity(2.0);
		combo.setUnitPrice(25.00);
		TicketItem a = PluginHost.item(ticket, "ip-16-a", 9.00, 2);
		a.setGroupId("ip-16-group");
		a.setMenuItem(grouped);
		// The modifier's 1.00 a unit over the item's 2 is 2.00, or 1.00 per combo unit.
		PluginHost.modifier(a, "ip-16-am", 1.00, 1);
		// The second item, 3.00 x 4, is 12.00, or 6.00 per combo unit.
		combo.setComboItems(Arrays.asList(a, PluginHost.item(ticket, "ip-16-b", 3.00, 4)));
		return combo;
	}

	/**
	 * Builds a fresh combo for the given flags, prices it outside edit mode and returns the
	 * combo's unit price.
	 */
	private double comboUnitPrice(MenuItem menuItem) {
		ComboTicketItem combo = combo(menuItem);
		calc.doCalculateComboItemPrice(combo, false);
		return combo.getUnitPrice();
	}

	/** Base 25 + 1; + group 5; items 9 + 6 + 1 + 5; highest of group 5 and 6, + 1. Edit mode: menu prices 30 and 8, 30 + 1. */
	@Test
	public void comboPriceRules() {
		// With no flag the combo keeps its unit price 25 plus the modifier's 1, the same as with
		// the base price flag.
		assertEquals(26.00, comboUnitPrice(new MenuItem()), 0.001);
		MenuItem menuItem = new MenuItem();
		menuItem.setBasePriceForComboItem(true);
		assertEquals(26.00, comboUnitPrice(menuItem), 0.001);
		menuItem = new MenuItem();
		menuItem.setBaseAndGroupPriceForComboItem(true);
		assertEquals(31.00, comboUnitPrice(menuItem), 0.001);
		menuItem = new MenuItem();
		menuItem.setModifiablePriceForComboItem(true);
		assertEquals(21.00, comboUnitPrice(menuItem), 0.001);
		menuItem = new MenuItem();
		menuItem.setHighestPricedComboItem(true);
		assertEquals(7.00, comboUnitPrice(menuItem), 0.001);

		menuItem = new MenuItem();
		menuItem.setId("ip-16");
		menuItem.setBasePriceForComboItem(true);
		ComboTicketItem combo = combo(menuItem);
		// In edit mode the base comes from the menu price 30.00, and the grouped item is reset to
		// its menu price 8.00.
		calc.doCalculateComboItemPrice(combo, true);
		assertEquals(31.00, combo.getUnitPrice(), 0.001);
		assertEquals(8.00, combo.getComboItems().get(0).getUnitPrice(), 0.001);
	}

	/** On 50.00: "5" -> 5; "80 %" -> 40; "0%" and unlisted items keep 50. */
	@Test
	public void comboGroupItemModifiedPrice() {
		ComboGroup group = new ComboGroup();
		// A group with no property store leaves the price unchanged.
		assertEquals(50.00, calc.getComboGroupItemModifiedPrice(group, "ip-17-a", 50.0), 0.001);
		group.setPropertyStore(JsonParser.parseString("{\"itemModifiedPrices\":[{\"menuItemId\":\"ip-17-a\",\"price\":\"5\"},"
				+ "{\"menuItemId\":\"ip-17-b\",\"price\":\"80 %\"},{\"menuItemId\":\"ip-17-c\",\"price\":\"0%\"}]}").getAsJsonObject());
		assertEquals(5.00, calc.getComboGroupItemModifiedPrice(group, "ip-17-a", 50.0), 0.001);
		// A value with a percent sign is a share of the price, 80% of 50.00 being 40.00, while a
		// plain number replaces the price.
		assertEquals(40.00, calc.getComboGroupItemModifiedPrice(group, "ip-17-b", 50.0), 0.001);
		// A zero percentage leaves the price as it is rather than making it zero.
		assertEquals(50.00, calc.getComboGroupItemModifiedPrice(group, "ip-17-c", 50.0), 0.001);
		assertEquals(50.00, calc.getComboGroupItemModifiedPrice(group, "ip-17-d", 50.0), 0.001);
	}
}
