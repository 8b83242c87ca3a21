package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.util.Messages;

/**
 * Applies a currency conversion to every pending tab table, then schedules the callback.
 */
class CurrencyBroadcastTask implements Runnable {
    final Currency ccy;
    final String account;
    final Runnable callback;
    final long delay;
    final RiskUpdater owner;

    /**
     * @param o the owning RiskUpdater instance
     * @param ccy the source currency
     * @param account conversion target passed to each table
     * @param tbd callback to schedule afterwards, may be null
     * @param delay delay for the callback
     */
    CurrencyBroadcastTask(RiskUpdater o, Currency ccy, String account, Runnable tbd, long delay) {
        owner = o;
        this.ccy = ccy;
        this.account = account;
        callback = tbd;
        this.delay = delay;
    }

    @Override
    public void run() {
        // Every table in pendingStore gets both calls; with no tables only the callback is
        // scheduled.
        for (RiskMeasureTable tablemodel : owner.riskTables.values()) {
            // The conversion is applied before the total, so updateTotalConv sees the new
            // conversion.
            tablemodel.updateCurrencyConversion(ccy.toString(), account);
            tablemodel.updateTotalConv(account);
        }
        // The callback is scheduled only after every table has been updated, never before.
        if (callback != null)
            Messages.schedule(callback, delay);
    }
}
