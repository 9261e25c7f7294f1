/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

public enum SubOrderType {
	FOR_HERE, TO_GO
}
