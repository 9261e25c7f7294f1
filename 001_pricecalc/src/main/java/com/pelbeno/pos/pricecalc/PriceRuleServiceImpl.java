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

    private static PriceRuleServiceImpl instance = new PriceRuleServiceImpl();

    public static PriceRuleServiceImpl getInstance() {
        return instance;
    }

    public Double getPrice(MenuItem menuItem, OrderType orderType, Department department, SalesArea salesArea, Customer customer, String unit) {
        // A new session is opened per call and closed by try-with-resources once the price has
        // been read.
        try (Session session = PriceRuleDAO.getInstance().createNewSession()) {
            return getPrice(menuItem, orderType, department, salesArea, customer, unit, session);
        }

    }

    /**
     * Returns null when no rule matches or when the matched table has no live row for the item.
     */
    private Double getPrice(MenuItem menuItem, OrderType orderType, Department department, SalesArea salesArea, Customer customer, String unit, Session session) {
        String priceTableId = getPriceTableId(orderType, department, salesArea, customer, session);
        if (StringUtils.isBlank(priceTableId))
            return null;

        Criteria criteria = session.createCriteria(PriceTableItem.class);
        criteria.add(Restrictions.eq(PriceTableItem.PROP_MENU_ITEM_ID, menuItem.getId()));
        // A blank unit adds no unit filter. The item's own unit also matches rows without a unit,
        // while any other unit must match the row exactly.
        if (StringUtils.isNotBlank(unit)) {
            if (menuItem.getUnit() != null && menuItem.getUnit().getId().equals(unit)) {
                criteria.add(Restrictions.or(Restrictions.isNull(PriceTableItem.PROP_UNIT), Restrictions.eq(PriceTableItem.PROP_UNIT, unit)));
            }
            else {
                criteria.add(Restrictions.eq(PriceTableItem.PROP_UNIT, unit));
            }
        }
        criteria.add(Restrictions.or(Restrictions.isNull(PriceTableItem.PROP_DELETED), Restrictions.eq(PriceTableItem.PROP_DELETED, Boolean.FALSE)));
        criteria.add(Restrictions.eq(PriceTableItem.PROP_PRICE_TABLE_ID, priceTableId));
        // Limiting to one row keeps uniqueResult from throwing on several matches. No order is
        // set, so which row is returned is not fixed.
        criteria.setMaxResults(1);

        PriceTableItem item = (PriceTableItem) criteria.uniqueResult();
        if (item == null)
            return null;

        return item.getPrice();
    }

    /**
     * For each dimension, a rule with a null field matches anything. A non-null field must equal
     * the caller's value, and a null argument admits only rules that leave that field null.
     */
    private String getPriceTableId(OrderType orderType, Department department, SalesArea salesArea, Customer customer, Session session) {
        Criteria priceRuleCriteria = session.createCriteria(PriceRule.class);

        priceRuleCriteria.add(Restrictions.or(Restrictions.isNull(PriceRule.PROP_DELETED), Restrictions.eq(PriceRule.PROP_DELETED, Boolean.FALSE)));
        priceRuleCriteria.add(Restrictions.eq(PriceRule.PROP_ACTIVE, true));

        boolean includeOrderTypeFilter = orderType != null;
        Criterion ordertypeIdNull = Restrictions.isNull(PriceRule.PROP_ORDER_TYPE_ID);
        if (includeOrderTypeFilter) {
            priceRuleCriteria.add(Restrictions.or(ordertypeIdNull, Restrictions.eq(PriceRule.PROP_ORDER_TYPE_ID, orderType.getId())));
        }
        else {
            priceRuleCriteria.add(ordertypeIdNull);
        }

        Criterion departmentIdNull = Restrictions.isNull(PriceRule.PROP_DEPARTMENT_ID);
        if (department != null) {
            priceRuleCriteria.add(Restrictions.or(departmentIdNull, Restrictions.eq(PriceRule.PROP_DEPARTMENT_ID, department.getId())));
        }
        else {
            priceRuleCriteria.add(departmentIdNull);
        }

        Criterion salesAreaIdNull = Restrictions.isNull(PriceRule.PROP_SALES_AREA_ID);
        if (salesArea != null) {
            priceRuleCriteria.add(Restrictions.or(salesAreaIdNull, Restrictions.eq(PriceRule.PROP_SALES_AREA_ID, salesArea.getId())));
        }
        else {
            priceRuleCriteria.add(salesAreaIdNull);
        }

        List<PriceShift> currentPriceShifts = ShiftUtil.getCurrentPriceShifts();
        List<String> priceShiftIds = null;
        // With no current price shifts, only rules without a shift qualify.
        if (currentPriceShifts != null && !currentPriceShifts.isEmpty()) {
            priceShiftIds = POSUtil.getStringIds(currentPriceShifts, Shift.class);
        }
        Criterion priceShiftIdNull = Restrictions.isNull(PriceRule.PROP_PRICE_SHIFT_ID);
        if (priceShiftIds != null && !priceShiftIds.isEmpty()) {
            priceRuleCriteria.add(Restrictions.or(priceShiftIdNull, Restrictions.in(PriceRule.PROP_PRICE_SHIFT_ID, priceShiftIds)));
        }
        else {
            priceRuleCriteria.add(priceShiftIdNull);
        }

        Criterion customerGroupIdNull = Restrictions.isNull(PriceRule.PROP_CUSTOMER_GROUP_ID);
        if (customer != null) {
            // Subquery selecting the ids of groups that contain this customer.
            DetachedCriteria customerGroupFilter = DetachedCriteria.forClass(CustomerGroup.class);
            customerGroupFilter.createAlias("customers", "ccg");
            customerGroupFilter.add(Restrictions.eq("ccg." + Customer.PROP_ID, customer.getId()));
            customerGroupFilter.setProjection(Property.forName(CustomerGroup.PROP_ID));
            priceRuleCriteria.add(Restrictions.or(customerGroupIdNull, Property.forName(PriceRule.PROP_CUSTOMER_GROUP_ID).in(customerGroupFilter)));
        }
        else {
            priceRuleCriteria.add(customerGroupIdNull);
        }

        // A null customer counts as a non-member. Rules requiring membership true are excluded,
        // but rules requiring false still match.
        boolean membershipActive = customer == null ? false : customer.isMembershipActive();
        priceRuleCriteria.add(Restrictions.or(Restrictions.isNull(PriceRule.PROP_CUSTOMER_IS_MEMBER), Restrictions.eq(PriceRule.PROP_CUSTOMER_IS_MEMBER, membershipActive)));

        // The highest priority wins and null priorities sort last. Ties have no defined order.
        priceRuleCriteria.addOrder(Order.desc(PriceRule.PROP_PRIORITY).nulls(NullPrecedence.LAST));
        priceRuleCriteria.setProjection(Property.forName(PriceRule.PROP_PRICE_TABLE_ID));
        priceRuleCriteria.setMaxResults(1);

        // Null when no rule matches, which getPrice treats as having no price.
        String priceTableId = (String) priceRuleCriteria.uniqueResult();
        PosLog.info(PriceRuleServiceImpl.class, "Price table id: " + priceTableId);

        return priceTableId;
    }

}
