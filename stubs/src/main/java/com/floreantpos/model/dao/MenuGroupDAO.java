/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.dao;

import com.floreantpos.model.MenuGroup;
import com.floreantpos.model.util.DataProvider;

public class MenuGroupDAO {
	private static MenuGroupDAO instance = new MenuGroupDAO();

	public static MenuGroupDAO getInstance() {
		return instance;
	}

	public MenuGroup get(String id) {
		return (MenuGroup) DataProvider.get().getObjectOf(MenuGroup.class, id);
	}
}
