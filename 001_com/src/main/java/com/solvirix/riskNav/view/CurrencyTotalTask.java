/*
 * Runnable that looks up the portfolio total for the underlying selected in the panel's filter and
 * hands it, with the currency given at construction, to CompactNavPanel.applyNetLiqValue.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.db.Portfolio;

class CurrencyTotalTask implements Runnable {
    final Portfolio database;
    final Currency currency;
    final CompactNavPanel owner;

    CurrencyTotalTask(CompactNavPanel inOwner,
                      Portfolio inDatabase,
                      Currency inCurrency)
    {
        owner = inOwner;
        database = inDatabase;
        currency = inCurrency;
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Looks up the value for the selected underlying and passes it to the panel.

    @Override
    public void run() {
        // The underlying is read when run executes, not when the task is built, so a selection
        // made in between is the one used.
        Double value = database.getTotals().getValueFor(owner.model.getPlotModel().getFilterController().getUnderlying());
        CompactNavPanel.applyNetLiqValue(owner, currency, value);
    }
}
//----------------------------------------------------------------------------------------------------------------------
