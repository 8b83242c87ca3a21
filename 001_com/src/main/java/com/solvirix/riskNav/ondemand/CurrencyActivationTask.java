/*
 * When run, schedules a CurrencyApplyTask through Messages.runLater after delayMillis. That task
 * then narrows the model's currencies to the one held here, reading these fields.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

final class CurrencyActivationTask implements Runnable {

    final OlapModel model;
    final Currency currency;
    final Long delayMillis;

    CurrencyActivationTask(OlapModel model, Currency currency, Long delayMillis) {
        this.model = model;
        this.currency = currency;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        Messages.runLater(new CurrencyApplyTask(this), delayMillis);
    }
}
