/*
 * Runnable that resets the on-demand VaR tab. It stops the refresher, clears the stored request
 * parameters and the last-updated text, then hides the results.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.riskNav.db.Portfolio;

class ResetTask implements Runnable {
    final OnDemandVarPanel owner;


    ResetTask(OnDemandVarPanel owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        Portfolio session = OnDemandVarPanel.sessionOf(owner);

        // Without a session there is nothing to reset, and nothing is logged or changed.
        if (session == null) {
            return;
        }

        LogWriter.Info(this, "Reset OdVarTab", session.getName());
        OnDemandVarPanel.refresherOf(owner).stopRefresh();
        OnDemandVarPanel.setRequestParams(owner, (VarRequestParams)null);
        OnDemandVarPanel.setLastUpdated(owner, (String) null);

        OnDemandVarPanel.hideResultsOf(owner);
    }
}
