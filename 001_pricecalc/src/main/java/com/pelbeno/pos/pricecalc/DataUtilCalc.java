/*
 * Turns a menu item into a ticket line and works out the price, cost, unit data, taxes, discounts
 * and referral commission that line carries. convertToTicketItem drives the flow: it picks the
 * line class, copies menu data, then calls setTicketItemUnitPriceAndCost,
 * calculateReferrerCommissionRate, setItemTaxes and convertToTicketItemDiscount in that order, so
 * a later step can overwrite what an earlier one set. Prices come from price rules looked up
 * through DataProvider for the current terminal's department and the ticket's order type, sales
 * area and customer. When no rule matches, the menu item's own price is used, and a variant's
 * price is added to its parent's. The unit helpers rescale prices and costs by unit conversion
 * rates and a per-unit conversion rule, and one shared instance is held in a static field and
 * returned by getInstance.
 */
package com.pelbeno.pos.pricecalc;

import com.floreantpos.PosException;
import com.floreantpos.PosLog;
import com.floreantpos.model.Agent;
import com.floreantpos.model.AgentTypeEnum;
import com.floreantpos.model.ComboTicketItem;
import com.floreantpos.model.Customer;
import com.floreantpos.model.Department;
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
import com.floreantpos.model.Outlet;
import com.floreantpos.model.ProductType;
import com.floreantpos.model.SalesArea;
import com.floreantpos.model.Specimen;
import com.floreantpos.model.SubOrderType;
import com.floreantpos.model.Tax;
import com.floreantpos.model.TaxGroup;
import com.floreantpos.model.Terminal;
import com.floreantpos.model.TestItem;
import com.floreantpos.model.Ticket;
import com.floreantpos.model.TicketItem;
import com.floreantpos.model.TicketItemDiscount;
import com.floreantpos.model.TicketItemModifier;
import com.floreantpos.model.TicketItemTax;
import com.floreantpos.model.UnitType;
import com.floreantpos.model.dao.CustomerDAO;
import com.floreantpos.model.dao.MenuCategoryDAO;
import com.floreantpos.model.dao.MenuGroupDAO;
import com.floreantpos.model.ext.LabWorkStatus;
import com.floreantpos.model.ext.UnitBaseItemPrice;
import com.floreantpos.model.util.DataProvider;
import com.floreantpos.model.util.DateUtil;
import com.floreantpos.model.util.InventoryUnitConversionRule;
import com.floreantpos.model.util.ReferralCommissionType;
import com.floreantpos.model.util.ServiceChargeType;
import com.floreantpos.model.util.pricecalc.DataUtilCalculator;
import com.floreantpos.util.NumberUtil;
import com.floreantpos.util.POSUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class DataUtilCalc implements DataUtilCalculator {
	/**
	 * Created eagerly when the class loads; it is the class's only field, so every caller of
	 * getInstance shares this stateless object.
	 */
	private static DataUtilCalc instance = new DataUtilCalc();

	/**
	 * For a variant, the parent supplies most flags (combo, modifiers, group, category, service
	 * charge, kitchen and lab settings), while the variant supplies the id, name, brand, tax group
	 * and the inputs to pricing. A variant without a parent throws PosException before anything is
	 * built. Price and cost are set before quantity, and the B2B referral branch further down may
	 * replace the unit price chosen here.
	 */
	public TicketItem convertToTicketItem(MenuItem selectedMenuItem, Ticket ticket, double itemQuantity,
										  boolean hasComboModifiers, IUnit destinationUnit, boolean checkEditablePrice, boolean useOnlinePrice) {
		TicketItem ticketItem = null;

		MenuItem menuItem = selectedMenuItem;

		boolean isComboItem = selectedMenuItem.isComboItem();
		// A variant with no requested unit is priced and costed in its own unit, so
		// setTicketItemUnitPriceAndCost always converts from the variant's base unit in that case.
		if (selectedMenuItem.isVariant()) {
			menuItem = selectedMenuItem.getParentMenuItem();
			if (menuItem == null) {
				throw new PosException("Parent menu item is not set for variant " + selectedMenuItem.getId() + " : " + selectedMenuItem.getDisplayName());
			}
			isComboItem = menuItem.isComboItem();

			if (destinationUnit == null) {
				destinationUnit = selectedMenuItem.getUnit();
			}
		}

		// Combo wins over every other case. Lab-doctor items, which receive a doctor fee modifier
		// further down, become ModifiableTicketItem along with items that have modifiers or combo
		// modifiers.
		if (isComboItem) {
			ticketItem = new ComboTicketItem();
		} else if (menuItem.isLabDoctorRequired() || menuItem.hasModifiers() || hasComboModifiers) {
			ticketItem = new ModifiableTicketItem();
		} else {
			ticketItem = new TicketItem();
		}

		// The outlet must be available here, because its flag decides whether the line's price is
		// treated as tax-inclusive.
		ticketItem.setTaxIncluded(DataProvider.get().getOutlet().isItemPriceIncludesTax());

		ticketItem.setDataVersion(2);
		ticketItem.setMenuItemId(selectedMenuItem.getId());
		ticketItem.setProductType(menuItem.getProductType());

		// Pathology
		ticketItem.putReportType(menuItem.getReportType());
		// getFoldType is dereferenced directly, so every menu item reaching this point needs a
		// fold type.
		ticketItem.putFoldType(menuItem.getFoldType().name());
		ticketItem.putPlainReportResultTemplate(menuItem.getPlainReportResultTemplate());
		ticketItem.putHeaderNote(menuItem.getHeaderNote());
		ticketItem.putReportDescription(menuItem.getReportDescription());

		ticketItem.setBrandId(selectedMenuItem.getBrandId());

		ticketItem.setMenuItem(selectedMenuItem);
		ticketItem.setComboItem(menuItem.isComboItem());
		ticketItem.setFractionalUnit(menuItem.isFractionalUnit());
		ticketItem.setName(selectedMenuItem.getDisplayName());
		ticketItem.setGroupId(menuItem.getMenuGroupId());
		ticketItem.setGroupName(menuItem.getMenuGroupName());
		ticketItem.setCategoryName(menuItem.getMenuCategoryName());
		ticketItem.setCategoryId(menuItem.getMenuCategoryId());
		ticketItem.setServiceChargeApplicable(menuItem.isServiceChargeApplicable());
		ticketItem.setServiceChargeRate(menuItem.getServiceCharge());
		ticketItem.setTaxOnServiceCharge(menuItem.isTaxOnServiceCharge());
		ticketItem.setUnitSelection(menuItem.isAllowUnitSelection());

		if (StringUtils.isNotEmpty(selectedMenuItem.getTranslatedName())) {
			ticketItem.addProperty("translatedName", selectedMenuItem.getTranslatedName());
		}
		// Sets unit name, type, price, cost and the unit_* properties. It reads the ticket for
		// price rules or the outlet id, so the ticket must be passed even though it is attached to
		// the line only afterwards.
		setTicketItemUnitPriceAndCost(selectedMenuItem, ticketItem, destinationUnit, ticket, checkEditablePrice, useOnlinePrice);

		ticketItem.setQuantity(itemQuantity);
		ticketItem.setInventoryItem(menuItem.isInventoryItem());
		ticketItem.setTicket(ticket);
		ticketItem.setShouldPrintToKitchen(menuItem.isShouldPrintToKitchen());
		ticketItem.setBeverage(menuItem.isBeverage());
		ticketItem.setPrinterGroup(menuItem.getPrinterGroup());
		ticketItem.setTicketDiscountApplicable(menuItem.isTicketDiscountApplicable());
		ticketItem.setReportGroupId(menuItem.getReportGroupId());

		// The delivery date is derived from the parent's preparation time, not the variant's.
		ticketItem.setDeliveryDate(DateUtil.prepareDate(menuItem.getPreparationTime()));

		String specimenId = selectedMenuItem.getSpecimenId();
		// A blank specimen id leaves the specimen unset; otherwise the specimen is loaded by id
		// and stored on the line as it comes back.
		if (StringUtils.isNotBlank(specimenId)) {
			Specimen specimen = (Specimen) DataProvider.get().getObjectOf(Specimen.class, specimenId);
			ticketItem.putSpecimen(specimen);
		}
		ticketItem.putLabTestRoomNo(selectedMenuItem.getLabTestRoomNo());
		ticketItem.putLabTestMethod(selectedMenuItem.getLabTestMethod());

		ticketItem.setFixedAsset(menuItem.isFixedAsset());
		ticketItem.setIncludeInSales(menuItem.isIncludeInSales());
		ticketItem.setSharedItem(menuItem.isSharedItem());
		ticketItem.setSharingRule(menuItem.getSharingRule());

		ticketItem.setRequiredShipping(selectedMenuItem.getRequiredShipping());
		ticketItem.setShipped(selectedMenuItem.getShipped());
		ticketItem.setShippedDate(selectedMenuItem.getShippedDate());
		ticketItem.putDescription(selectedMenuItem.getDescription());
		ticketItem.putWarrantyDuration(selectedMenuItem.getWarrantyDuration());
		ticketItem.putWarrantyDurationType(selectedMenuItem.getWarrantyDurationType());
		ticketItem.putPatientRequired(menuItem.isPatientRequired());

		boolean isSampleCollectionNeeded = menuItem.isSampleCollectionNeeded();
		ticketItem.putSampleCollectionNeeded(isSampleCollectionNeeded);

		// Items that need no sample skip collection and start at RUN_TEST; the others keep
		// whatever initial lab status the line already has.
		if (!isSampleCollectionNeeded) {
			ticketItem.setLabWorkStatusValue(LabWorkStatus.RUN_TEST);
		}

		boolean isLabDoctorRequired = menuItem.isLabDoctorRequired();
		ticketItem.setLabDoctorRequired(isLabDoctorRequired);

		boolean isPriceIncludesDoctorFee = menuItem.isPriceIncludesDoctorFee();
		ticketItem.setPriceIncludesDoctorFee(isPriceIncludesDoctorFee);

		//for health care
		if (isLabDoctorRequired) {
			// Service items take the fee rate and type from the menu item; other items record the
			// fee itself, rounded, as a FIXEDAMOUNT rate. Example: a fee of 250.0 on a non-service
			// item stores rate 250.0 and type FIXEDAMOUNT.
			double labDoctorFee = menuItem.getLabDoctorFee();
			ticketItem.setLabDoctorFee(labDoctorFee);
			if (menuItem.isService()) {
				ticketItem.putDoctorFeeRate(menuItem.getDoctorFeeRate());
				ticketItem.putDoctorFeeType(menuItem.getDoctorFeeType());
			} else {
				ticketItem.putDoctorFeeRate(NumberUtil.round(labDoctorFee));
				ticketItem.putDoctorFeeType(ServiceChargeType.FIXEDAMOUNT.name());
			}

			// The fee is modelled as a modifier of quantity 1 whose price and cost both equal the
			// fee. It is marked info-only when the item price already includes the doctor fee, and
			// the labDoctorFee property tags it so it can be recognised later.
			TicketItemModifier labDoctorFeeModifier = new TicketItemModifier();
			{
				labDoctorFeeModifier.setItemQuantity(1.0);
				labDoctorFeeModifier.setName("Lab doctor fee");
				if (isPriceIncludesDoctorFee) {
					labDoctorFeeModifier.setInfoOnly(true);
				}

				labDoctorFeeModifier.setUnitCost(labDoctorFee);
				labDoctorFeeModifier.setUnitPrice(labDoctorFee);
				labDoctorFeeModifier.putApplyDiscountOnDoctorFee(DataProvider.get().getOutlet().isApplyDiscountOnDoctorFee());
				labDoctorFeeModifier.addProperty("labDoctorFee", String.valueOf(true));
				labDoctorFeeModifier.setTicketItem(ticketItem);

				ticketItem.addToticketItemModifiers(labDoctorFeeModifier);
			}
		}

		ticketItem.setAllowDrFeeBeforeLabwork(menuItem.isAllowDrFeeBeforeLabwork());

		// Referral data is handled only when the ticket has a referrer id. An Agent referrer's own
		// report rate is stored first; for a non-STANDARD type that stored rate is what
		// calculateReferrerCommissionRate hands back below.
		String referrerId = ticket.getReferrerId();
		if (StringUtils.isNotBlank(referrerId)) {
			Customer referrer = CustomerDAO.getInstance().get(referrerId);
			if (referrer != null && referrer instanceof Agent) {
				ticketItem.putRfRateOnReport(POSUtil.parseDouble(referrer.getRfRateOnReport()));

				// B2B agents get the B2B price on pathology items, with commission above the sales price
				if (ProductType.match(menuItem.getProductType(), ProductType.PATHOLOGY) && AgentTypeEnum.B2B == AgentTypeEnum.fromString(referrer.getAgentType())) {
					// A B2B agent on a pathology item replaces the price set by
					// setTicketItemUnitPriceAndCost with the B2B price, whatever unit was chosen,
					// and forces the GREATER_THAN_SALES_PRICE commission type.
					ticketItem.setUnitPrice(menuItem.getB2bPrice());
					ticketItem.putRfOnReportType(ReferralCommissionType.GREATER_THAN_SALES_PRICE.name());
				} else
					ticketItem.putRfOnReportType(referrer.getRfOnReportType());
			}

			// If the referrer is missing or is not an Agent, this is whatever type the line
			// already carried, and the rate is resolved from that.
			String chargeType = ticketItem.getRfOnReportType();
			ReferralCommissionType referralCommissionType = ReferralCommissionType.fromName(chargeType);

			ticketItem.putRfOnReportType(chargeType);
			// Example: a referrer of type STANDARD on a menu item of type GROUP gives the group's
			// rate for the ticket's referrer, or 0 when the group id is blank or the group is not
			// found.
			ticketItem.putRfRateOnReport(calculateReferrerCommissionRate(ticketItem, referralCommissionType, menuItem));
		}

		PosLog.debug(DataUtilCalc.class, ticketItem.getRfOnReportType() + " < > " + ticketItem.getRfRateOnReport());

		OrderType orderType = ticket.getOrderType();
		// The variant's tax group is passed only as the last-resort choice; order-type specific
		// groups on the menu item take precedence inside setItemTaxes.
		setItemTaxes(ticketItem, selectedMenuItem.getTaxGroup(), orderType);

		List<TestItem> testItems = selectedMenuItem.getTestItems();
		if (testItems != null) {
			// Null entries are removed from the list returned by getTestItems, and the rest are
			// numbered 1, 2, 3 in list order before the list is attached to the line.
			testItems.removeIf(Objects::isNull);

			int sortOrder = 1;
			for (TestItem testItem : testItems) {
				if (testItem == null) {
					continue;
				}

				testItem.setSortOrder(sortOrder);
				sortOrder++;
			}
		}
		ticketItem.setTestItems(testItems);

		ticketItem.setShouldPrintToKitchen(menuItem.isShouldPrintToKitchen());
		// Kitchen sticker printing follows the parent item's setting.
		ticketItem.setPrintKitchenSticker(menuItem.isPrintKitchenSticker());

		// When the order type applies service charge, the rate copied from the menu item earlier
		// is replaced by the ticket's outlet rate. A null order type, or one without service
		// charge, leaves the menu item's values in place.
		Boolean serviceChargeApplicable = orderType != null ? orderType.isServiceChargeApplicable() : false;
		if (serviceChargeApplicable) {
			ticketItem.setServiceChargeApplicable(serviceChargeApplicable);
			ticketItem.setServiceChargeRate(ticket.getOutletServiceChargeRate());
		}


		// Only discounts that are auto-apply, enabled and not expired are copied onto the line,
		// each through convertToTicketItemDiscount; discounts are read from the parent for a
		// variant.
		List<Discount> discountList = menuItem.getDiscounts();
		if (discountList != null) {
			for (Discount discount : discountList) {
				if (!discount.isAutoApply() || !discount.isEnabled() || discount.isExpired()) {
					continue;
				}

				TicketItemDiscount ticketItemDiscount = convertToTicketItemDiscount(discount, ticketItem);
				ticketItem.addTodiscounts(ticketItemDiscount);
			}
		}

		// Service fields are set only for service items; other lines keep the defaults of the line
		// class.
		if (menuItem.isService()) {
			ticketItem.setService(true);
			ticketItem.setServiceType(menuItem.getServiceType());
			ticketItem.setPaymentType(menuItem.getPaymentType());
			ticketItem.setCustomerRequired(menuItem.isCustomerRequired());
		}

		return ticketItem;
	}

	/**
	 * Only STANDARD is resolved here; any other type keeps the item's current rate. Under STANDARD
	 * the menu item's type decides. CATEGORY or GROUP read the rate for the ticket's referrer from
	 * the category or group, giving 0 when the id is blank or the category or group is missing. Any
	 * other type copies the menu item's type and rate onto the item.
	 */
	public double calculateReferrerCommissionRate(TicketItem ticketItem, ReferralCommissionType referralCommissionType, MenuItem menuItem) {
		if (referralCommissionType == ReferralCommissionType.STANDARD) {
			String menuItemRFTypeName = menuItem.getRfOnReportType();
			// Under STANDARD the line's own type stays STANDARD in the CATEGORY and GROUP paths;
			// only the fallback path rewrites the type on the line.
			ReferralCommissionType menuItemRFCommissionType = ReferralCommissionType.fromName(menuItemRFTypeName);

			if (menuItemRFCommissionType == ReferralCommissionType.CATEGORY) {
				String categoryId = menuItem.getMenuCategoryId();
				if (StringUtils.isNotBlank(categoryId)) {
					MenuCategory menuCategory = MenuCategoryDAO.getInstance().get(categoryId);
					if (menuCategory != null)
						return menuCategory.getRfRateOnReport(ticketItem.getTicket() == null ? null : ticketItem.getTicket().getReferrer());
				}

				return 0;
			}
			else if (menuItemRFCommissionType == ReferralCommissionType.GROUP) {
				String menuGroupId = menuItem.getMenuGroupId();
				if (StringUtils.isNotBlank(menuGroupId)) {
					MenuGroup menuGroup = MenuGroupDAO.getInstance().get(menuGroupId);
					if (menuGroup != null)
						return menuGroup.getRfRateOnReport(ticketItem.getTicket() == null ? null : ticketItem.getTicket().getReferrer());
				}

				return 0;
			}
			else {
				ticketItem.putRfOnReportType(menuItemRFTypeName);
				return POSUtil.parseDouble(menuItem.getRfRateOnReport());
			}
		}
		else
			return ticketItem.getRfRateOnReport();
	}

	/**
	 * Two pricing modes. When the item has an editable price and checkEditablePrice is true, the
	 * raw menu price is used unconverted and only the cost is divided by the unit quantity.
	 * Otherwise the price comes from the online price or the price rule and is then rescaled to
	 * the destination unit together with the cost.
	 */
	public void setTicketItemUnitPriceAndCost(MenuItem selectedMenuItem, TicketItem ticketItem, IUnit destinationUnit, Ticket ticket, boolean checkEditablePrice,
											  boolean useOnlinePrice) {
		String unitId = selectedMenuItem.getUnitId();
		if (selectedMenuItem.isEditablePrice() && checkEditablePrice) {

			if (destinationUnit != null) {
				double unitQuantity = selectedMenuItem.getUnitQuantity(selectedMenuItem.getUnit(), destinationUnit);
				// Example: an item cost of 12.0 and a unit quantity of 12 between the item's unit
				// and the destination gives a unit cost of 1.0.
				Double unitCost = selectedMenuItem.getItemCost() / unitQuantity;

				ticketItem.setUnitName(destinationUnit.getId());
				ticketItem.setUnitType(destinationUnit.getUnitType());
				ticketItem.setUnitCost(unitCost);

			}
			else {
				// Without a destination unit, an item with no unit id is recorded as a packaging
				// unit, and one with a unit id as a plain unit.
				if (StringUtils.isBlank(unitId)) {
					ticketItem.setUnitType(UnitType.PACKAGING_UNIT.name());
				}
				else {
					ticketItem.setUnitType(UnitType.UNIT.name());
				}

				ticketItem.setUnitName(unitId);
				ticketItem.setUnitCost(selectedMenuItem.getItemCost());
			}
			ticketItem.setUnitPrice(selectedMenuItem.getPrice());
		}
		else {
			// The online price is read for the ticket's outlet, so the ticket must be non-null in
			// that mode. The price-rule path returns the rule price with the variant's price
			// added, or the variant plus parent menu prices.
			Double priceRulePrice = useOnlinePrice ? selectedMenuItem.getOnlinePrice(ticket.getOutletId()) : getPriceFromPriceRule(selectedMenuItem, ticket, ticketItem);
			ticketItem.setUnitPrice(priceRulePrice);

			if (destinationUnit != null) {
				double unitQuantity = selectedMenuItem.getUnitQuantity(selectedMenuItem.getUnit(), destinationUnit);
				// Example: a rule price of 120.0 and a unit quantity of 12 gives 10.0. When the
				// item allows unit selection and the destination is a stock unit, that stock
				// unit's own price is used instead.
				Double unitPrice = getDestinationUnitPrice(selectedMenuItem, destinationUnit, ticketItem.getUnitPrice(), unitQuantity);
				// A stock unit brings its own cost; any other unit borrows the menu item's cost.
				// Either is divided by the same unit quantity used for the price.
				Double unitCost = (destinationUnit instanceof InventoryStockUnit ? ((InventoryStockUnit) destinationUnit).getCost() : selectedMenuItem.getItemCost())
						/ unitQuantity;

				ticketItem.setUnitName(destinationUnit.getId());
				ticketItem.setUnitType(destinationUnit.getUnitType());
				ticketItem.setUnitCost(unitCost);
				ticketItem.setUnitPrice(unitPrice);

			}
			else {
				// In this branch the unit type is not set, so the line keeps whatever unit type it
				// already had.
				ticketItem.setUnitName(unitId);
				ticketItem.setUnitCost(selectedMenuItem.getItemCost());
			}
		}

		// The unit details are stored as string properties on the line. The destination unit wins
		// over the item's own unit, and it records getUniqueCode where the item's own unit records
		// getCode.
		if (destinationUnit != null) {
			ticketItem.addProperty("unit_Name", destinationUnit.getName());
			ticketItem.addProperty("unit_Code", destinationUnit.getUniqueCode());
			ticketItem.addProperty("unit_display_name", destinationUnit.getDisplayName());
			ticketItem.addProperty("unit_Id", destinationUnit.getId());
			ticketItem.addProperty("unit_stock_countable", String.valueOf(destinationUnit.isStockCountable()));
			ticketItem.addProperty("unit_conversion_rate", String.valueOf(destinationUnit.getConversionRate()));
			// Only InventoryUnit carries a conversion rule, so stock units get no
			// unit_conversion_rule property; the rule must be non-null for units that do.
			if (destinationUnit instanceof InventoryUnit) {
				ticketItem.addProperty("unit_conversion_rule", String.valueOf(((InventoryUnit) destinationUnit).getConversionRule().getName()));
			}
		}
		else {
			InventoryUnit inventoryUnit = selectedMenuItem.getUnit();
			if (inventoryUnit != null) {
				ticketItem.addProperty("unit_Name", inventoryUnit.getName());
				ticketItem.addProperty("unit_Code", inventoryUnit.getCode());
				ticketItem.addProperty("unit_display_name", inventoryUnit.getDisplayName());
				ticketItem.addProperty("unit_Id", inventoryUnit.getId());
				ticketItem.addProperty("unit_stock_countable", String.valueOf(inventoryUnit.isStockCountable()));
				ticketItem.addProperty("unit_conversion_rate", String.valueOf(inventoryUnit.getConversionRate()));
				ticketItem.addProperty("unit_conversion_rule", String.valueOf(inventoryUnit.getConversionRule().getName()));
			}
		}
	}

	/**
	 * @param ticketItem
	 * @param itemTaxGroup - fall back if order particular tax is not set
	 */
	public void setItemTaxes(TicketItem ticketItem, TaxGroup itemTaxGroup, OrderType orderType) {
		// Tax group precedence, from strongest: the menu item's "<subOrder key>" group for
		// FOR_HERE or TO_GO, else the order type's for-here or to-go group; then the menu item's
		// "<orderTypeId>.taxgroup" group; then the passed group; then the menu item's group, the
		// order type's default and the outlet's group. The menu item here is the one set on the
		// line, which is the variant for variant lines.
		MenuItem menuItem = ticketItem.getMenuItem();

		if (menuItem != null && orderType != null) {
			// The key built here is "" + orderTypeId + ".taxgroup". Example: order type id "dine"
			// reads the property "dine.taxgroup".
			TaxGroup orderBaseTaxGroup = getOrderBaseTaxGroup(menuItem, StringUtils.EMPTY, orderType.getId());
			if (orderBaseTaxGroup != null) {
				itemTaxGroup = orderBaseTaxGroup;
			}
		}

		if (ticketItem.getTicket() != null) {
			SubOrderType subOrderType = ticketItem.getTicket().getSubOrderType();
			if (subOrderType != null) {
				if (subOrderType == SubOrderType.FOR_HERE) {
					// orderType is dereferenced without a check here, so a ticket with a sub-order
					// type needs a non-null order type. Example key for order type "dine":
					// "dine.for_here.taxgroup".
					TaxGroup orderBaseTaxGroup = getOrderBaseTaxGroup(menuItem, orderType.getId(), ".for_here");
					if (orderBaseTaxGroup != null) {
						itemTaxGroup = orderBaseTaxGroup;
					}
					else {
						// This assignment can be null, which discards the group chosen above and
						// lets the fallbacks below decide.
						itemTaxGroup = orderType.getForHereTaxGroup();
					}
				}
				else if (subOrderType == SubOrderType.TO_GO) {
					TaxGroup orderBaseTaxGroup = getOrderBaseTaxGroup(menuItem, orderType.getId(), ".to_go");
					if (orderBaseTaxGroup != null) {
						itemTaxGroup = orderBaseTaxGroup;
					}
					else {
						itemTaxGroup = orderType.getToGoTaxGroup();
					}
				}
			}
		}

		if (itemTaxGroup == null && menuItem != null) {
			itemTaxGroup = menuItem.getTaxGroup();
		}

		// When the order type is null, the outlet group is never consulted, and the line can end
		// up with no taxes.
		if (itemTaxGroup == null && orderType != null) {
			TaxGroup orderTypeTaxGroup = orderType.getDefaultTaxGroup();
			if (orderTypeTaxGroup != null) {
				itemTaxGroup = orderTypeTaxGroup;
			}
			else {
				itemTaxGroup = getOutletTaxGroup();
			}
		}

		// A null list, not an empty one, marks a line with no tax group.
		if (itemTaxGroup == null) {
			ticketItem.setTaxes(null);
			return;
		}

		// Each tax is copied by id, name and rate into a new TicketItemTax. A group whose tax list
		// is null leaves the line's existing taxes untouched.
		List<Tax> taxes = itemTaxGroup.getTaxes();
		if (taxes != null) {
			List<TicketItemTax> ticketItemTaxes = new ArrayList<>();
			for (Tax tax : taxes) {
				TicketItemTax ticketItemTax = new TicketItemTax();
				ticketItemTax.setId(tax.getId());
				ticketItemTax.setName(tax.getName());
				ticketItemTax.setRate(tax.getRate());
				ticketItemTaxes.add(ticketItemTax);
			}
			ticketItem.setTaxes(ticketItemTaxes);
		}
	}

	/**
	 * Returns null when the outlet is not available, and callers treat that as "no tax group".
	 */
	private TaxGroup getOutletTaxGroup() {
		Outlet outlet = DataProvider.get().getOutlet();
		if (outlet != null) {
			return outlet.getTaxGroup();
		}
		return null;
	}

	/**
	 * The property name is the plain concatenation orderTypeId + subOrderType + ".taxgroup". A
	 * missing or blank property, or a null menu item, yields null, so the caller falls through to
	 * its next choice.
	 */
	private TaxGroup getOrderBaseTaxGroup(MenuItem menuItem, String orderTypeId, String subOrderType) {
		if (menuItem == null) {
			return null;
		}

		String orderTypeTaxGroupId = menuItem.getProperty(orderTypeId + subOrderType + ".taxgroup");
		if (StringUtils.isBlank(orderTypeTaxGroupId)) {
			return null;
		}

		return DataProvider.get().getTaxGroupById(orderTypeTaxGroupId);
	}

	/**
	 * The amount starts equal to the discount's value and the coupon quantity at 1; the user
	 * recorded as giving the discount is the current user from DataProvider.
	 */
	public TicketItemDiscount convertToTicketItemDiscount(Discount discount, TicketItem ticketItem) {
		TicketItemDiscount ticketItemDiscount = new TicketItemDiscount();
		{
			ticketItemDiscount.setDiscountId(discount.getId());
			ticketItemDiscount.setAutoApply(discount.isAutoApply());
			ticketItemDiscount.setName(discount.getName());
			ticketItemDiscount.setType(discount.getType());
			ticketItemDiscount.setMinimumAmount(discount.getMinimumBuy());
			ticketItemDiscount.setValue(discount.getValue());
			ticketItemDiscount.setAmount(discount.getValue());
			ticketItemDiscount.setCouponQuantity(1.0);
			ticketItemDiscount.setTicketItem(ticketItem);
			ticketItemDiscount.setApplyIfDivisible(discount.isApplyIfDivisible());
			ticketItemDiscount.setDataVersion(2);
			ticketItemDiscount.putDiscountGivenByUser(DataProvider.get().getCurrentUser());
		}

		return ticketItemDiscount;
	}

	/**
	 * Collects the units a line can be sold in. Medicine items skip the item's own unit and its
	 * group entirely. The stock-countable filter applies to the item's unit and its group units,
	 * while deleted units are skipped only within the group.
	 */
	public List<IUnit> getUnits(MenuItem selectedMenuItem, boolean includeStockUnits, boolean includeRecipeUnits, boolean skipStockNotCountableUnits) {
		List<IUnit> units = new ArrayList<IUnit>();

		if (!ProductType.match(selectedMenuItem.getProductType(), ProductType.MEDICINE)) {
			InventoryUnit unit = selectedMenuItem.getUnit();
			if (unit != null) {
				if (unit.getUnitGroup() == null) {
					if (!skipStockNotCountableUnits) {
						units.add(unit);
					}
					else {
						if (unit.isStockCountable()) {
							units.add(unit);
						}
					}
				}
				else {
					// When the item's unit belongs to a group, the whole group is offered in place
					// of the single unit, including the item's own unit if it is in the group and
					// not deleted.
					List<InventoryUnit> groupUnits = unit.getUnitGroup().getUnits();
					if (groupUnits != null && groupUnits.size() > 0) {
						for (Iterator<InventoryUnit> iterator = groupUnits.iterator(); iterator.hasNext();) {
							InventoryUnit groupUnit = iterator.next();
							if (groupUnit.isDeleted()) {
								continue;
							}

							if (skipStockNotCountableUnits) {
								if (groupUnit.isStockCountable()) {
									units.add(groupUnit);
								}
							}
							else {
								units.add(groupUnit);
							}
						}
					}
				}
			}
		}

		// Variant stock units bypass the deleted and stock-countable filters; only the recipe flag
		// and includeStockUnits decide whether they are added.
		List<InventoryStockUnit> variantStockUnits = selectedMenuItem.getVariantStockUnits();
		if (includeStockUnits && variantStockUnits != null) {
			for (InventoryStockUnit stockUnit : variantStockUnits) {

				if (stockUnit.isRecipeUnit() && !includeRecipeUnits) {
					continue;
				}

				units.add(stockUnit);
			}
		}
		return units;
	}

	/**
	 * Same as the three-argument form with no ticket line.
	 */
	public double getPriceFromPriceRule(MenuItem menuItem, Ticket ticket) {
		return getPriceFromPriceRule(menuItem, ticket, null);
	}

	/**
	 * The rule lookup uses no unit and, for a variant, the parent item. A matching rule price gets
	 * the variant's own price added on top. Example: parent 50, variant 5: with no rule the result
	 * is 55; with a rule price of 60 it is 65.
	 */
	public double getPriceFromPriceRule(MenuItem menuItem, Ticket ticket, TicketItem ticketItem) {
		Double priceFromPriceRule = getPriceByUnitFromPriceRule(menuItem, ticket, null);
		if (priceFromPriceRule != null) {
			if (menuItem.isVariant()) {
				return priceFromPriceRule + menuItem.getPrice();
			}
			else {
				return priceFromPriceRule;
			}
		}

		priceFromPriceRule = menuItem.getPrice();
		if (menuItem.isVariant()) {
			MenuItem parentMenuItem = menuItem.getParentMenuItem();
			if (parentMenuItem == null) {
				// A variant without a parent logs an error and returns only its own price instead
				// of throwing, unlike convertToTicketItem.
				PosLog.error(getClass(), "Parent menu item is not set for variant " + menuItem.getId());
				return priceFromPriceRule;
			}
			return priceFromPriceRule + parentMenuItem.getPrice();
		}

		return priceFromPriceRule;
	}

	/**
	 * Same as the five-argument form with no ticket line.
	 */
	public double getDestinationUnitPrice(Ticket ticket, MenuItem menuItem, IUnit destinationUnit, double unitQuantity) {
		return getDestinationUnitPrice(ticket, menuItem, destinationUnit, unitQuantity, null);
	}

	/**
	 * The rule lookup here is per destination unit. For a variant, its own price is first
	 * converted from its unit to the destination unit through calculatePrice and then added to the
	 * rule price.
	 */
	public double getDestinationUnitPrice(Ticket ticket, MenuItem menuItem, IUnit destinationUnit, double unitQuantity, TicketItem ticketItem) {
		Double priceFromPriceRule = getPriceByUnitFromPriceRule(menuItem, ticket, destinationUnit);
		if (priceFromPriceRule != null) {
			if (menuItem.isVariant()) {
				return priceFromPriceRule + calculatePrice(menuItem.getPrice(), menuItem.getUnit(), destinationUnit, menuItem);
			}
			else {
				return priceFromPriceRule;
			}
		}

		priceFromPriceRule = menuItem.getPrice();
		if (menuItem.isVariant()) {
			// The fallback adds the parent's price without a null check, so variants passed here
			// must have a parent set.
			priceFromPriceRule += menuItem.getParentMenuItem().getPrice();
		}
		return getDestinationUnitPrice(menuItem, destinationUnit, priceFromPriceRule, unitQuantity);
	}

	/**
	 * Returns 0.0 when there is no destination unit. Otherwise the price is divided by
	 * unitQuantity, unless the item allows unit selection and the destination is a stock unit, in
	 * which case the stock unit's own price replaces the quotient. Example: 30.0 over a quantity
	 * of 3 gives 10.0.
	 */
	public double getDestinationUnitPrice(MenuItem menuItem, IUnit destinationUnit, Double priceFromPriceRule, double unitQuantity) {
		double destinationUnitPrice = 0.0;

		if (destinationUnit != null) {
			destinationUnitPrice = priceFromPriceRule / unitQuantity;
			if ((menuItem.isAllowUnitSelection() || menuItem.isAllowUnitWiseSelection()) && destinationUnit instanceof InventoryStockUnit) {
				InventoryStockUnit inventoryStockUnit = (InventoryStockUnit) destinationUnit;
				destinationUnitPrice = inventoryStockUnit.getPrice();
			}
		}
		return destinationUnitPrice;
	}

	/**
	 * Department comes from the current terminal when there is one; order type, sales area and
	 * customer come from the ticket, and all stay null for a null ticket. Variants are looked up
	 * through their parent, and a null result means no rule matched.
	 */
	public Double getPriceByUnitFromPriceRule(MenuItem menuItem, Ticket ticket, IUnit unit) {
		Terminal terminal = DataProvider.get().getCurrentTerminal();
		Department department = (terminal == null) ? null : terminal.getDepartment();

		SalesArea salesArea = null;
		OrderType orderType = null;
		Customer customer = null;
		if (ticket != null) {
			orderType = ticket.getOrderType();
			salesArea = ticket.getSalesArea();
			customer = ticket.getCustomer();
		}
		return DataProvider.get().getPriceFromPriceRule(menuItem.isVariant() ? menuItem.getParentMenuItem() : menuItem, orderType, department, salesArea, customer, unit);
	}

	/**
	 * Selecting the item's own unit, or none, returns the variant cost unconverted; any other unit
	 * is converted through calculateCost.
	 */
	public Double getVariantCost(MenuItem menuItem, IUnit selectedUnit) {
		if (selectedUnit == null) {
			return menuItem.getVariantCost();
		}

		InventoryUnit unit = menuItem.getUnit();
		if (unit != null && selectedUnit.getId().equals(unit.getId())) {
			return menuItem.getVariantCost();
		}

		return calculateCost(menuItem.getVariantCost(), menuItem.getUnit(), selectedUnit,menuItem);
	}

	/**
	 * The id is matched first against the item unit's group, converting the cost through getCost,
	 * and then against the item's stock units, whose stored cost is returned as is. Stock units
	 * are searched only when the item has a unit, and an unknown id falls back to the item's cost.
	 */
	public Double getCost(MenuItem menuItem, String unitId) {
		if (unitId == null) {
			return menuItem.getCost();
		}

		InventoryUnit unit = menuItem.getUnit();

		if (unit != null) {
			InventoryUnitGroup unitGroup = unit.getUnitGroup();
			if (unitGroup != null && unitGroup.getUnits() != null) {
				for (InventoryUnit inventoryUnit : unitGroup.getUnits()) {
					if (inventoryUnit.getId().equals(unitId)) {
						return getCost(menuItem,inventoryUnit);
					}
				}
			}

			List<InventoryStockUnit> stockUnits = menuItem.getStockUnits();
			if (stockUnits != null && stockUnits.size() > 0) {
				for (InventoryStockUnit itemStockUnit : stockUnits) {
					if (unitId.equals(itemStockUnit.getId())) {
						return itemStockUnit.getCost();
					}
				}
			}
		}

		return menuItem.getCost();
	}

	/**
	 * The item's own unit, matched by id, returns the stored cost; other units are converted.
	 */
	public Double getCost(MenuItem menuItem, IUnit selectedUnit) {
		if (selectedUnit == null) {
			return menuItem.getCost();
		}

		InventoryUnit unit = menuItem.getUnit();
		if (unit != null && selectedUnit.getId().equals(unit.getId())) {
			return menuItem.getCost();
		}

		return calculateCost(menuItem.getCost(), menuItem.getUnit(), selectedUnit, menuItem);
	}

	/**
	 * A conversion happens only when the target is an InventoryUnit with a different id, and the
	 * source must then also be an InventoryUnit because it is cast. Other cases return the cost
	 * unchanged, with a null cost read as 0.0.
	 */
	public double calculateCost(Double unitCost, IUnit sourceUnit, IUnit targetUnit, MenuItem menuItem) {
		if (sourceUnit == null || targetUnit == null) {
			return unitCost;
		}

		if (targetUnit instanceof InventoryUnit) {
			InventoryUnit targetInventoryUnit = (InventoryUnit) targetUnit;
			if (!sourceUnit.getId().equals(targetInventoryUnit.getId())) {
				return getInventoryUnitCost(unitCost, (InventoryUnit)sourceUnit, targetInventoryUnit);
			}
		}

		return unitCost == null ? 0.0 : unitCost;
	}

	/**
	 * The cost is first scaled up by the source unit's rate when the source is not a base unit,
	 * then divided by the target's rate. The rule name comes from the target unit's
	 * "conversion.rule" property and defaults to DIVISION. Example: cost 2.0 on a non-base source
	 * of rate 6 becomes 12.0; a target of rate 12 gives 1.0.
	 */
	private double getInventoryUnitCost(Double unitCost, InventoryUnit sourceUnit, InventoryUnit targetUnit) {

		double newUnitCost = unitCost;

		String inventoryUnitConversionRuleName = targetUnit.getProperty("conversion.rule", InventoryUnitConversionRule.DIVISION.getName());

		if (!sourceUnit.isBaseUnit() && sourceUnit.getConversionRate() != 1.0) {
			// here multiply multiples the cost of a item by selected unit
			// conversion  rate and adjusts it
			newUnitCost = unitCost * sourceUnit.getConversionRate();
		}

		// A zero cost, or a zero target rate, returns 0 before any division takes place.
		if (newUnitCost == 0) {
			return 0;
		}

		double conversionRate = targetUnit.getConversionRate();

		if (conversionRate == 0) {
			return 0;
		}

		InventoryUnitConversionRule inventoryUnitConversionRule = InventoryUnitConversionRule.fromName(inventoryUnitConversionRuleName);
		if (inventoryUnitConversionRule == InventoryUnitConversionRule.MULTIPLICATION) {
			return newUnitCost * 1 / conversionRate;
		}

		return newUnitCost / conversionRate;
	}

	/**
	 * Converts only when the target is an InventoryUnit with a different id, as calculateCost does.
	 * Otherwise the price is returned as is.
	 */
	public double calculatePrice(Double unitPrice, IUnit sourceUnit, IUnit targetUnit, MenuItem menuItem) {

		if (sourceUnit == null || targetUnit == null) {
			return unitPrice;
		}

		InventoryUnit targetInventoryUnit = (targetUnit instanceof InventoryUnit) ? (InventoryUnit) targetUnit : null;
		if (targetInventoryUnit != null && !sourceUnit.getId().equals(targetInventoryUnit.getId())) {
			return getInventoryUnitPrice(unitPrice, (InventoryUnit) sourceUnit, targetInventoryUnit);
		}

		return unitPrice == null ? 0 : unitPrice;
	}

	/**
	 * Same arithmetic as getInventoryUnitCost, including the source-rate scaling and the rule
	 * property, but with no zero short-cuts before the division.
	 */
	private double getInventoryUnitPrice(Double unitPrice, InventoryUnit sourceUnit, InventoryUnit targetUnit) {

		double newUnitPrice = unitPrice;

		String inventoryUnitConversionRuleName = targetUnit.getProperty("conversion.rule", InventoryUnitConversionRule.DIVISION.getName());

		if (!sourceUnit.isBaseUnit() && sourceUnit.getConversionRate() != 1.0) {
			// here multiply multiples the price of a item by selected unit
			// conversion
			// rate and adjusts it
			newUnitPrice = unitPrice * sourceUnit.getConversionRate();
		}

		InventoryUnitConversionRule inventoryUnitConversionRule = InventoryUnitConversionRule.fromName(inventoryUnitConversionRuleName);
		if (inventoryUnitConversionRule == InventoryUnitConversionRule.MULTIPLICATION) {
			return newUnitPrice * 1 / targetUnit.getConversionRate();
		}

		return newUnitPrice / targetUnit.getConversionRate();
	}

	/**
	 * Two stock units give source rate over destination rate; any other pair gives destination
	 * over source. In both cases a zero source rate returns the destination rate. Example: stock
	 * units of rate 12 and 1 give 12; inventory units of rate 1 and 1000 give 1000. A null unit on
	 * either side gives 1.0.
	 */
	public double getUnitQuantity(IUnit sourceInventoryUnit, IUnit destinationInventoryUnit, MenuItem menuItem) {
		if (sourceInventoryUnit instanceof InventoryStockUnit && destinationInventoryUnit instanceof InventoryStockUnit) {
			return sourceInventoryUnit.getConversionRate() == 0 ? destinationInventoryUnit.getConversionRate()
					: sourceInventoryUnit.getConversionRate() / destinationInventoryUnit.getConversionRate();
		}

		if (sourceInventoryUnit == null || destinationInventoryUnit == null) {
			return 1.0;
		}

		return sourceInventoryUnit.getConversionRate() == 0 ? destinationInventoryUnit.getConversionRate()
				: destinationInventoryUnit.getConversionRate() / sourceInventoryUnit.getConversionRate();
	}

	/**
	 * Returns how many base units one unit of the given id holds. For non-medicine items, having
	 * no unit or asking for the item's own unit gives 1.0, which also guarantees the item's unit
	 * is non-null in the stock-unit branch below.
	 */
	public double getBaseUnitQuantity(String unitId, MenuItem menuItem) {
		InventoryUnit menuItemInvUnit = menuItem.getUnit();
		boolean isMedicine = ProductType.match(menuItem.getProductType(), ProductType.MEDICINE);
		if (!isMedicine) {
			if (menuItemInvUnit == null || menuItemInvUnit.getId().equals(unitId)) {
				return 1.0;
			}
		}

		if (menuItem.getStockUnits() != null) {
			for (InventoryStockUnit inventoryStockUnit : menuItem.getStockUnits()) {
				if (inventoryStockUnit.getId().equals(unitId)) {
					if (isMedicine) {
						return inventoryStockUnit.getBaseUnitValue();
					}

					// Example: the item's unit is non-base with rate 10 and the stock unit holds 6
					// base units, giving 60.0.
					if (!menuItemInvUnit.isBaseUnit()) {
						return menuItemInvUnit.getConversionRate() * inventoryStockUnit.getBaseUnitValue();
					}
					else {
						return inventoryStockUnit.getBaseUnitValue();
					}
				}
			}
		}

		// For group units the result is the item unit's rate over the group unit's rate. Example:
		// 1000 over 1 gives 1000.0. An id found nowhere gives 1.0.
		if (menuItemInvUnit != null && menuItemInvUnit.getUnitGroup() != null && menuItemInvUnit.getUnitGroup().getUnits() != null) {
			for (InventoryUnit groupUnit : menuItemInvUnit.getUnitGroup().getUnits()) {
				if (groupUnit.getId().equals(unitId)) {
					return menuItemInvUnit.getConversionRate() / groupUnit.getConversionRate();
				}
			}
		}

		return 1.0;
	}

	/**
	 * Lists a price for every unit the item offers except its own unit, which is skipped by equals
	 * comparison.
	 */
	public List<UnitBaseItemPrice> buildUnitBasePriceList(MenuItem menuItem, boolean regeneratePrice) {
		List<UnitBaseItemPrice> unitBasePrices = new ArrayList<>();
		for (IUnit unit : menuItem.getUnits()) {
			InventoryUnit inventoryUnit = menuItem.getUnit();
			if (unit.equals(inventoryUnit)) {
				continue;
			}
			Double unitBaseItemPrice = calculateUnitBaseItemPrice(menuItem, unit, regeneratePrice);
			UnitBaseItemPrice itemPrice = new UnitBaseItemPrice(unit.getName(), unit.getId(), unitBaseItemPrice);
			unitBasePrices.add(itemPrice);
		}

		return unitBasePrices;
	}

	/**
	 * A stock unit's stored price is kept unless regeneratePrice is set or that price is zero, in
	 * which case the menu price is converted to the unit. Any other unit gets 0.0 unless
	 * regeneratePrice is true. Example: a stock unit priced 0 is recalculated even when
	 * regeneratePrice is false.
	 */
	private Double calculateUnitBaseItemPrice(MenuItem menuItem, IUnit unit, boolean regeneratePrice) {
		Double price = 0.0;
		if (unit instanceof InventoryStockUnit) {
			InventoryStockUnit inventoryStockUnit = (InventoryStockUnit) unit;
			price = inventoryStockUnit.getPrice();
			if (!regeneratePrice) {
				regeneratePrice = NumberUtil.isZero(price);
			}
		}

		if (regeneratePrice) {
			price = calculatePrice(menuItem.getPrice(), menuItem.getUnit(), unit, menuItem);
		}
		return price;
	}

	/**
	 * Same conversion as calculatePrice, for callers that have no menu item.
	 */
	public double calculateTestItemPrice(Double unitPrice, IUnit sourceUnit, IUnit targetUnit) {

		if (sourceUnit == null || targetUnit == null) {
			return unitPrice;
		}

		InventoryUnit targetInventoryUnit = (targetUnit instanceof InventoryUnit) ? (InventoryUnit) targetUnit : null;
		if (targetInventoryUnit != null && !sourceUnit.getId().equals(targetInventoryUnit.getId())) {
			return getInventoryUnitPrice(unitPrice, (InventoryUnit) sourceUnit, targetInventoryUnit);
		}

		return unitPrice == null ? 0 : unitPrice;
	}

	/**
	 * Returns the shared instance created at class load.
	 */
	public static DataUtilCalc getInstance() {
		return instance;
	}

}
