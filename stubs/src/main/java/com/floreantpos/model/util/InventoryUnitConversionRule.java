/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.util;

public enum InventoryUnitConversionRule {
	DIVISION, MULTIPLICATION;

	public String getName() {
		return name();
	}

	public static InventoryUnitConversionRule fromName(String name) {
		return MULTIPLICATION.name().equals(name) ? MULTIPLICATION : DIVISION;
	}
}
