/*
 * Finds a menu item's price in two steps: it picks a price table through the active price rules
 * that fit the order context, then reads that table's row for the item. The public getPrice opens
 * a session and passes it to a private overload, which first calls getPriceTableId on that same
 * session and then queries PriceTableItem. Both queries use the same unit match, so a chosen table
 * always has a row that the price query can find. A null result means either no rule applied or no
 * row was found.
 */
package com.pelbeno.pos.pricecalc;

import com.floreantpos.PosLog;
import com.floreantpos.model.Customer;
import com.floreantpos.model.CustomerGroup;
import com.floreantpos.model.Department;
import com.floreantpos.model.MenuItem;
import com.floreantpos.model.OrderType;
import com.floreantpos.model.PriceRule;
import com.floreantpos.model.PriceShift;
import com.floreantpos.model.PriceTableItem;
import com.floreantpos.model.SalesArea;
import com.floreantpos.model.Shift;
import com.floreantpos.model.dao.PriceRuleDAO;
import com.floreantpos.model.util.pricecalc.PriceRuleService;
import com.floreantpos.util.POSUtil;
import com.floreantpos.util.ShiftUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.NullPrecedence;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;

public class PriceRuleServiceImpl implements PriceRuleService {
	/**
	 * Shared single instance. It holds no per-call state, because each lookup opens its own
	 * session.
	 */
	private static PriceRuleServiceImpl INSTANCE = new PriceRuleServiceImpl();

	public static PriceRuleServiceImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public Double getPrice(MenuItem menuItem, OrderType orderType, Department department, SalesArea salesArea, Customer customer, String unit) {
		// The session is opened here and closed by try-with-resources once both queries are done,
		// even if one of them throws.
		try (Session session = PriceRuleDAO.getInstance().createNewSession()) {
			return getPrice(menuItem, orderType, department, salesArea, customer, unit, session);
		}
	}

	private Double getPrice(MenuItem menuItem, OrderType orderType, Department department, SalesArea salesArea, Customer customer, String unit, Session session) {
		// A blank table id means no rule applies, so the price is null and the item query is
		// skipped.
		String priceTableId = getPriceTableId(orderType, department, salesArea, customer, menuItem, unit, session);
		if (StringUtils.isBlank(priceTableId))
			return null;

		Criteria criteria = session.createCriteria(PriceTableItem.class);
		criteria.add(Restrictions.eq(PriceTableItem.PROP_MENU_ITEM_ID, menuItem.getId()));
		// Unit match example: if the item's own unit code is "kg" and unit is "kg", rows with no
		// unit or with "kg" both match. If unit is "g", only rows with "g" match. If unit is
		// blank, no unit filter is added at all.
		if (StringUtils.isNotBlank(unit)) {
			if (menuItem.getUnit() != null && menuItem.getUnit().getCode().equals(unit)) {
				criteria.add(Restrictions.or(Restrictions.isNull(PriceTableItem.PROP_UNIT), Restrictions.eq(PriceTableItem.PROP_UNIT, unit)));
			} else {
				criteria.add(Restrictions.eq(PriceTableItem.PROP_UNIT, unit));
			}
		}

		// A null deleted flag counts as not deleted.
		criteria.add(Restrictions.or(Restrictions.isNull(PriceTableItem.PROP_DELETED), Restrictions.eq(PriceTableItem.PROP_DELETED, Boolean.FALSE)));
		criteria.add(Restrictions.eq(PriceTableItem.PROP_PRICE_TABLE_ID, priceTableId));
		// Together with uniqueResult, this returns one row even when several match, instead of
		// throwing. No order is set, so which row comes back is not fixed.
		criteria.setMaxResults(1);
		PriceTableItem item = (PriceTableItem) criteria.uniqueResult();
		if (item == null)
			return null;
		return item.getPrice();
	}



	/**
	 * Each context dimension follows one rule: a rule with a null id matches any value. When the
	 * context value itself is null, only rules with a null id match. For example, a null orderType
	 * keeps only the rules that have no order type.
	 */
	private String getPriceTableId(OrderType orderType, Department department, SalesArea salesArea, Customer customer, MenuItem menuItem, String unit, Session session) {
		Criteria priceRuleCriteria = session.createCriteria(PriceRule.class);
		priceRuleCriteria.add(Restrictions.or(Restrictions.isNull(PriceRule.PROP_DELETED), Restrictions.eq(PriceRule.PROP_DELETED, Boolean.FALSE)));
		priceRuleCriteria.add(Restrictions.eq(PriceRule.PROP_ACTIVE, true));

		boolean includeOrderTypeFilter = orderType != null;
		Criterion ordertypeIdNull = Restrictions.isNull(PriceRule.PROP_ORDER_TYPE_ID);
		if (includeOrderTypeFilter) {
			priceRuleCriteria.add(Restrictions.or(ordertypeIdNull, Restrictions.eq(PriceRule.PROP_ORDER_TYPE_ID, orderType.getId())));
		} else {
			priceRuleCriteria.add(ordertypeIdNull);
		}

		Criterion departmentIdNull = Restrictions.isNull(PriceRule.PROP_DEPARTMENT_ID);
		if (department != null) {
			priceRuleCriteria.add(Restrictions.or(departmentIdNull, Restrictions.eq(PriceRule.PROP_DEPARTMENT_ID, department.getId())));
		} else {
			priceRuleCriteria.add(departmentIdNull);
		}

		Criterion salesAreaIdNull = Restrictions.isNull(PriceRule.PROP_SALES_AREA_ID);
		if (salesArea != null) {
			priceRuleCriteria.add(Restrictions.or(salesAreaIdNull, Restrictions.eq(PriceRule.PROP_SALES_AREA_ID, salesArea.getId())));
		} else {
			priceRuleCriteria.add(salesAreaIdNull);
		}

		// If no price shift is current, only rules without a price shift remain.
		List<PriceShift> currentPriceShifts = ShiftUtil.getCurrentPriceShifts();
		List<String> priceShiftIds = null;
		if (currentPriceShifts != null && !currentPriceShifts.isEmpty()) {
			priceShiftIds = POSUtil.getStringIds(currentPriceShifts, Shift.class);
		}

		Criterion priceShiftIdNull = Restrictions.isNull(PriceRule.PROP_PRICE_SHIFT_ID);
		if (priceShiftIds != null && !priceShiftIds.isEmpty()) {
			priceRuleCriteria.add(Restrictions.or(priceShiftIdNull, Restrictions.in(PriceRule.PROP_PRICE_SHIFT_ID, priceShiftIds)));
		} else {
			priceRuleCriteria.add(priceShiftIdNull);
		}

		Criterion customerGroupIdNull = Restrictions.isNull(PriceRule.PROP_CUSTOMER_GROUP_ID);
		// The subquery joins CustomerGroup to its customers collection and projects the ids of the
		// groups that contain this customer, so a rule tied to any of those groups matches.
		if (customer != null) {
			// ids of the customer groups the customer belongs to
			DetachedCriteria customerGroupFilter = DetachedCriteria.forClass(CustomerGroup.class);
			customerGroupFilter.createAlias("customers", "ccg");
			customerGroupFilter.add(Restrictions.eq("ccg." + Customer.PROP_ID, customer.getId()));
			customerGroupFilter.setProjection(Property.forName(CustomerGroup.PROP_ID));
			priceRuleCriteria.add(Restrictions.or(customerGroupIdNull, Property.forName(PriceRule.PROP_CUSTOMER_GROUP_ID).in(customerGroupFilter)));
		} else {
			priceRuleCriteria.add(customerGroupIdNull);
		}
		// With no customer, membership counts as false, so a rule that requires members is
		// excluded. A rule with a null member flag matches either way.
		boolean membershipActive = customer == null ? false : customer.isMembershipActive().booleanValue();
		priceRuleCriteria.add(Restrictions.or(Restrictions.isNull(PriceRule.PROP_CUSTOMER_IS_MEMBER), Restrictions.eq(PriceRule.PROP_CUSTOMER_IS_MEMBER, membershipActive)));

		// The highest priority comes first and a null priority comes last. The one-row limit below
		// then takes the top rule; ties have no set order.
		priceRuleCriteria.addOrder(Order.desc(PriceRule.PROP_PRIORITY).nulls(NullPrecedence.LAST));
		priceRuleCriteria.setProjection(Property.forName(PriceRule.PROP_PRICE_TABLE_ID));

		// only price tables that have a price for this menu item
		DetachedCriteria detachedCriteria = DetachedCriteria.forClass(PriceTableItem.class);
		detachedCriteria.add(Restrictions.or(Restrictions.isNull(PriceTableItem.PROP_DELETED), Restrictions.eq(PriceTableItem.PROP_DELETED, Boolean.FALSE)));
		detachedCriteria.add(Restrictions.eq(PriceTableItem.PROP_MENU_ITEM_ID, menuItem.getId()));
		// The same unit match as the price lookup: for the item's own unit, rows with no unit count
		// too.
		if (StringUtils.isNotBlank(unit)) {
			if (menuItem.getUnit() != null && menuItem.getUnit().getCode().equals(unit)) {
				detachedCriteria.add(Restrictions.or(Restrictions.isNull(PriceTableItem.PROP_UNIT), Restrictions.eq(PriceTableItem.PROP_UNIT, unit)));
			} else {
				detachedCriteria.add(Restrictions.eq(PriceTableItem.PROP_UNIT, unit));
			}
		}
		detachedCriteria.setProjection(Property.forName(PriceTableItem.PROP_PRICE_TABLE_ID));
		// Keeps only the rules whose table has a live row for this item and unit, so a
		// higher-priority table with no price for the item cannot shadow one that has a price.
		priceRuleCriteria.add(Property.forName(PriceRule.PROP_PRICE_TABLE_ID).in(detachedCriteria));

		priceRuleCriteria.setMaxResults(1);

		// Null when no rule passes every filter.
		String priceTableId = (String) priceRuleCriteria.uniqueResult();
		PosLog.info(PriceRuleServiceImpl.class, "Price table id: " + priceTableId);
		return priceTableId;
	}

}
