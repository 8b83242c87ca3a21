/*
 * Writes a diagnostic dump of the weakly held portfolio to the log, then triggers four other debug
 * actions looked up by key in the action map, and finally asks the IA adapter's GUI tools to
 * report a problem. The portfolio dump and each delegated action sit in their own try blocks. A
 * failure in one is therefore reported, and the later stages still run. The delegated actions and
 * the problem report run even when the portfolio has already been collected.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;

import riskenv.Directory;

final class DebugDumpAction extends AbstractAction {
    final WeakReference portfolioRef;
    /**
     * The map is consulted by key on every run. A key with no registered action yields null, and
     * the resulting exception is caught and logged like any other failure.
     */
    final ActionMap actionMap;

    DebugDumpAction(final WeakReference portfolioRef, final ActionMap actionMap) {
        this.portfolioRef = portfolioRef;
        this.actionMap = actionMap;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            final Portfolio portfolio = (Portfolio) portfolioRef.get();
            if (portfolio != null) {
                LogWriter.Info(DebugShortcuts.class, "=============PORTFOLIO DUMP====================");
                LogWriter.Info(DebugShortcuts.class, "=" + portfolio.getName() + " = ");
                LogWriter.Info(DebugShortcuts.class, "===============================================");
                LogWriter.Info(DebugShortcuts.class, new Object[]{portfolio.getSummary()});
                LogWriter.Info(DebugShortcuts.class, new Object[]{portfolio.getDetails()});

                // Every tab category is logged, including those whose context is null, so gaps in
                // the product model show up as bare category lines.
                for (final RiskNavConstants.TabCategory category : RiskNavConstants.TabCategory.VALUES) {
                    final NavContext context = portfolio.getProductModel().getContext(category);
                    LogWriter.Info(DebugShortcuts.class, " . " + category);
                    if (context != null) {
                        LogWriter.Info(DebugShortcuts.class, "\t" + context.toString());
                        // OSA portfolios also log one description per OsaType and skip types whose
                        // description is null.
                        if (context instanceof OsaPortfolio) {
                            final OsaPortfolio contractSet = (OsaPortfolio) context;
                            for (final OsaType osaType : OsaType.VALUES) {
                                if (contractSet.getDescription(osaType) != null)
                                    LogWriter.Info(DebugShortcuts.class, "\t\t" + contractSet.getDescription(osaType));
                            }
                        }

                    }
                }
                // The view line naming the product and account is written only when a
                // RiskNavContext is attached.
                RiskNavContext context = portfolio.getRiskNavContext();
                if (context != null)
                    LogWriter.Info(DebugShortcuts.class, "VIEW: " + context.getAccountModel().getProduct().displayName() + " | " + context.getAccountModel().getProduct().account());
            }
        } catch (Exception ex) {
            // Failures in the portfolio dump go to standard error rather than the log, and they do
            // not stop the delegated dumps below.
            ex.printStackTrace();
        }
        //
        // Dump any contract and option conversion data.
        //
        LogWriter.Info(DebugShortcuts.class, "=============================================== DEBUG_CONVERSION_DUMP");
        try {
            // The original event is passed through unchanged, so each delegated action sees the
            // same source and command.
            actionMap.get("DEBUG_CONVERSION_DUMP").actionPerformed(e);
        } catch (Exception ex) {
            LogWriter.Error(DebugShortcuts.class, ex);
        }
        //
        // Dump contract store entries with missing TPS data.
        //
        LogWriter.Info(DebugShortcuts.class, "=============================================== DEBUG_CONTRACT_STORE_MISSINGTPS");
        try {
            actionMap.get("DEBUG_CONTRACT_STORE_MISSINGTPS").actionPerformed(e);
        } catch (Exception ex) {
            LogWriter.Error(DebugShortcuts.class, ex);
        }
        //
        // Dump configured agg mapping.
        //
        LogWriter.Info(DebugShortcuts.class, "=============================================== DEBUG_TPSAGG_DUMP");
        try {
            actionMap.get("DEBUG_TPSAGG_DUMP").actionPerformed(e);
        } catch (Exception ex) {
            LogWriter.Error(DebugShortcuts.class, ex);
        }
        //
        // Dump the contract store.
        //
        LogWriter.Info(DebugShortcuts.class, "=============================================== DEBUG_CONTRACT_STORE");
        try {
            actionMap.get("CONTRACT_STORE_DEBUG").actionPerformed(e);
        } catch (Exception ex) {
            LogWriter.Error(DebugShortcuts.class, ex);
        }
        //
        // Cause an IA side issue to be reported.
        //
        Directory.getInstance().getIaAdapter().getGuiTools().reportProblem();
    }
}
