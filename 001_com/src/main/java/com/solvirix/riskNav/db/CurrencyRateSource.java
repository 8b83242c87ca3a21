/*
 * Adapts a product tab to the currency-rates interface by reading the tab's current portfolio on
 * each call and delegating rate and base-currency lookups to it.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.util.CurrencyRates;

/**
 * Supplies currency rates from the tab's portfolio
 */
class CurrencyRateSource implements CurrencyRates {

    final ProductPortfolio tab;

    CurrencyRateSource( ProductPortfolio tab ) { this.tab = tab; }

    @Override
    public Double rateFor( Currency currency ) {
        // The portfolio is fetched anew on each call, so a tab without one yields null instead of
        // failing.
        Portfolio portfolio = tab.getPortfolio();
        if ( portfolio == null )
            return null;
        return portfolio.rateFor( currency );
    }

    @Override
    public Currency baseCurrency() {
        Portfolio portfolio = tab.getPortfolio();
        if ( portfolio == null )
            return null;
        return portfolio.baseCurrency();
    }
}
