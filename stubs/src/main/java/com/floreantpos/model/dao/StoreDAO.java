/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.dao;

import java.util.Date;

public class StoreDAO {
	public static Date getServerTimestamp() {
		return new Date();
	}
}
