/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.util;

import com.floreantpos.model.BaseModel;
import com.floreantpos.model.Currency;
import com.floreantpos.model.Customer;
import com.floreantpos.model.Department;
import com.floreantpos.model.IUnit;
import com.floreantpos.model.MenuItem;
import com.floreantpos.model.Multiplier;
import com.floreantpos.model.OrderType;
import com.floreantpos.model.Outlet;
import com.floreantpos.model.PriceShift;
import com.floreantpos.model.SalesArea;
import com.floreantpos.model.Store;
import com.floreantpos.model.TaxGroup;
import com.floreantpos.model.Terminal;
import com.floreantpos.model.User;
import com.floreantpos.model.util.pricecalc.PriceCalcRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's data: the current outlet, store, terminal and user, and its objects by id.
 */
public class DataProvider {
	private static DataProvider instance = new DataProvider();

	private Outlet outlet;
	private Store store;
	private Terminal currentTerminal;
	private User currentUser;
	private Currency mainCurrency;
	private final List<PriceShift> priceShifts = new ArrayList<>();
	private final Map<String, BaseModel> objects = new HashMap<>();

	public static DataProvider get() {
		return instance;
	}

	public Outlet getOutlet() {
		return outlet;
	}

	public void setOutlet(Outlet outlet) {
		this.outlet = outlet;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public Terminal getCurrentTerminal() {
		return currentTerminal;
	}

	public void setCurrentTerminal(Terminal currentTerminal) {
		this.currentTerminal = currentTerminal;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public Currency getMainCurrency() {
		return mainCurrency;
	}

	public void setMainCurrency(Currency mainCurrency) {
		this.mainCurrency = mainCurrency;
	}

	public List<PriceShift> getPriceShifts() {
		return priceShifts;
	}

	public String getCurrentOutletId() {
		return outlet == null ? null : outlet.getId();
	}

	public void addObject(BaseModel object) {
		objects.put(object.getId(), object);
	}

	/**
	 * The object with that id, when it is of the given class.
	 */
	public Object getObjectOf(Class<?> type, String id) {
		Object object = id == null ? null : objects.get(id);
		return type.isInstance(object) ? object : null;
	}

	public TaxGroup getTaxGroupById(String id) {
		return (TaxGroup) getObjectOf(TaxGroup.class, id);
	}

	public Multiplier getMultiplierById(String id) {
		return (Multiplier) getObjectOf(Multiplier.class, id);
	}

	public Double getPriceFromPriceRule(MenuItem menuItem, OrderType orderType, Department department, SalesArea salesArea, Customer customer, IUnit unit) {
		return PriceCalcRegistry.priceRuleService.getPrice(menuItem, orderType, department, salesArea, customer, unit == null ? null : unit.getUniqueCode());
	}
}
