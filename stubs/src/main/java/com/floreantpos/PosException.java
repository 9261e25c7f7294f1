/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos;

public class PosException extends RuntimeException {
	public PosException(String message) {
		super(message);
	}
}
