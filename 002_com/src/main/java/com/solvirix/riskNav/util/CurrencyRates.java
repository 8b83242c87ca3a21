package com.solvirix.riskNav.util;

import com.ib.jolt.ref.interest.Currency;

/**
 * Source of currency conversion rates for a base currency.
 *
 */
public interface CurrencyRates {
    /**
     * Get current rate to convert to the base currency.
     */
    Double rateFor(Currency ccy);

    /**
     * Base currency to convert to.
     */
    Currency getBaseCurrency();

}
