/*
 * Clears the on-demand VaR tab for the current portfolio. It logs the reset, stops periodic
 * refresh, drops the request parameters and last comment, then clears the results.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.riskNav.db.Portfolio;

class VarTabResetTask implements Runnable {
    VarTabResetTask(OnDemandVarPanel owner) {
        this.owner = owner;
    }

    final OnDemandVarPanel owner;

    @Override
    public void run() {
        Portfolio p = OnDemandVarPanel.sessionOf(owner);
        // Without an active session there is nothing to reset, so nothing is logged or cleared.
        if (p == null) {
            return;
        }
        LogWriter.Info(this, new Object[]{"Reset OdVarTab", p.getName()});
        OnDemandVarPanel.refresherOf(owner).stopRefresh();
        OnDemandVarPanel.setRequestParams(owner, (VarRequestParams) null);
        OnDemandVarPanel.setLastComment(owner, (String) null);
        OnDemandVarPanel.clearResultsOf(owner);
    }
}
