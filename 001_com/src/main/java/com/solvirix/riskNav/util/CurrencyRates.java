/*
 * Looks up exchange rates per currency, relative to a base currency.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.interest.Currency;

public interface CurrencyRates {

    Double rateFor( Currency currencyIn );

    Currency baseCurrency();
}
