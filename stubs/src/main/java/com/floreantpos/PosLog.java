/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos;

import java.util.logging.Logger;

public class PosLog {
	public static void debug(Class<?> clazz, String message) {
		Logger.getLogger(clazz.getName()).fine(message);
	}

	public static void info(Class<?> clazz, String message) {
		Logger.getLogger(clazz.getName()).info(message);
	}

	public static void error(Class<?> clazz, String message) {
		Logger.getLogger(clazz.getName()).severe(message);
	}
}
