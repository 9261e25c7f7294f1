/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public enum AgentTypeEnum {
	B2B;

	public static AgentTypeEnum fromString(String name) {
		for (AgentTypeEnum type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
