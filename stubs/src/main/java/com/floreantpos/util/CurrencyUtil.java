/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.util;

import com.floreantpos.model.Currency;
import com.floreantpos.model.util.DataProvider;

public class CurrencyUtil {
	public static Currency getMainCurrency() {
		return DataProvider.get().getMainCurrency();
	}
}
