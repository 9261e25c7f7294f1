/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.dao;

import com.floreantpos.model.MenuModifier;
import com.floreantpos.model.util.DataProvider;

public class MenuModifierDAO {
	private static MenuModifierDAO instance = new MenuModifierDAO();

	public static MenuModifierDAO getInstance() {
		return instance;
	}

	public MenuModifier get(String id) {
		return (MenuModifier) DataProvider.get().getObjectOf(MenuModifier.class, id);
	}
}
