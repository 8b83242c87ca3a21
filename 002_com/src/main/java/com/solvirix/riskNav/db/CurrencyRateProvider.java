package com.solvirix.riskNav.db;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.util.CurrencyRates;

/**
 * Exposes a {@link ProductPortfolio} as a {@link com.solvirix.riskNav.util.CurrencyRates}
 * source, delegating rate and base-currency lookups to the owning {@link Portfolio}.
 */
class CurrencyRateProvider implements CurrencyRates {
    final ProductPortfolio tab;

    CurrencyRateProvider( ProductPortfolio tab ) {
        this.tab = tab;
    }

    /**
     * Lookups go through the tab's current owner at call time.
     */
    @Override
    public Double rateFor( Currency curcy ) {
        Portfolio owner = tab.getOwner();
        // While the tab has no owner, both the rate and the base currency are null.
        if (owner == null)
            return null;
        return owner.rateFor( curcy );
    }

    @Override
    public Currency getBaseCurrency() {
        Portfolio owner = tab.getOwner();
        if (owner == null)
            return null;
        return owner.getBaseCurrency();
    }



}
