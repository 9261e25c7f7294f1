/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class ComboGroup extends BaseModel {
	private List<MenuItem> items;
	private String propertyStore;

	public List<MenuItem> getItems() {
		return items;
	}

	public void setItems(List<MenuItem> items) {
		this.items = items;
	}

	/**
	 * Kept as its JSON text, so a ticket item that holds the group can be cloned by serialization.
	 */
	public JsonObject getPropertyStore() {
		return propertyStore == null ? null : JsonParser.parseString(propertyStore).getAsJsonObject();
	}

	public void setPropertyStore(JsonObject propertyStore) {
		this.propertyStore = propertyStore == null ? null : propertyStore.toString();
	}
}
