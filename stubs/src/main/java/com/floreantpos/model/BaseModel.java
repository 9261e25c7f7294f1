/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import com.floreantpos.util.POSUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * What the host's objects share: an id, by which two copies are equal, and one map of properties.
 */
public abstract class BaseModel implements Serializable {
	private String id;
	private Map<String, String> properties = new HashMap<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public String getProperty(String key, String defaultValue) {
		String value = properties.get(key);
		return value == null ? defaultValue : value;
	}

	protected void putProperty(String key, Object value) {
		properties.put(key, value == null ? null : String.valueOf(value));
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}

	protected double getDoubleProperty(String key) {
		return POSUtil.parseDouble(getProperty(key));
	}

	protected boolean getBooleanProperty(String key) {
		return POSUtil.getBoolean(getProperty(key));
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		return id != null && other != null && getClass() == other.getClass() && id.equals(((BaseModel) other).getId());
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : Objects.hash(getClass(), id);
	}
}
