/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import com.google.gson.JsonObject;

import java.util.List;

public class ComboGroup extends BaseModel {
	private List<MenuItem> items;
	private JsonObject propertyStore;

	public List<MenuItem> getItems() {
		return items;
	}

	public void setItems(List<MenuItem> items) {
		this.items = items;
	}

	public JsonObject getPropertyStore() {
		return propertyStore;
	}

	public void setPropertyStore(JsonObject propertyStore) {
		this.propertyStore = propertyStore;
	}
}
