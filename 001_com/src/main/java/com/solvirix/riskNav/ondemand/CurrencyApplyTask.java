/*
 * Replaces the OLAP model's currency set with a set holding only the activation task's currency.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.Sets;

class CurrencyApplyTask implements Runnable {

    final CurrencyActivationTask task;

    CurrencyApplyTask(CurrencyActivationTask currencyActivationTask) {
        task = currencyActivationTask;
    }

    @Override
    public void run() {
        task.model.setCurrencies(Sets.asSet(task.currency));
    }
}
