/*
 * Starts shutdown of a portfolio once its closing dialog exists. With a database dispatcher it
 * hands the work to GlobalDbCloseTask. Without a database or a dispatcher it runs the closing task
 * directly, logging which case applied.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.db.rdbms.RiskUpdater;
import com.solvirix.riskNav.util.Messages;

class CloseTasksRunnable implements Runnable {

    final Portfolio manager;

    CloseTasksRunnable(Portfolio manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Nothing happens until ShowClosingDialogTask has stored the dialog, so this has to run
        // after it.
        if (Portfolio.getClosingDialog(manager) == null) 
        {
            return;
        }
        Messages.log(manager, new Object[]{"Starting to close closing dialog", Portfolio.getClosingLabel(manager)});
        if (Portfolio.getDatabase(manager) != null) {
            Messages.log(manager, new Object[]{"DB found for closing", Portfolio.getClosingLabel(manager)});
            RiskUpdater rru = Portfolio.getDatabase(manager).getDispatcher();
            if (rru != null) {
                Messages.log(manager, new Object[]{"RealRiskUpdater found for closing", Portfolio.getClosingLabel(manager)});
                rru.submit(new GlobalDbCloseTask(this));
            } else {
                Portfolio.runClosingTask(manager, "No RealRiskUpdater", "No RRU Closing task running");
            }
        } else {
            Portfolio.runClosingTask(manager, "No DB", "No DB Closing task running");
        }
    }
}
