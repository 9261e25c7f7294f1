/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public enum ProductType {
	PATHOLOGY, MEDICINE, OT;

	public static boolean match(String productType, ProductType type) {
		return type.name().equals(productType);
	}
}
