/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.dao;

import com.floreantpos.model.MenuCategory;
import com.floreantpos.model.util.DataProvider;

public class MenuCategoryDAO {
	private static MenuCategoryDAO instance = new MenuCategoryDAO();

	public static MenuCategoryDAO getInstance() {
		return instance;
	}

	public MenuCategory get(String id) {
		return (MenuCategory) DataProvider.get().getObjectOf(MenuCategory.class, id);
	}
}
