/*
 * Value holder pairing a currency with a label string; both fields are final and set only by the
 * constructor.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.interest.Currency;

class CurrencyLabel {

    final Currency currency;
    final String label;

    public CurrencyLabel( Currency currency, String label ) {
        this.currency = currency;
        this.label = label;
    }

    public Currency getCurrency() { return currency; }

    public String getLabel() { return label; }
}
