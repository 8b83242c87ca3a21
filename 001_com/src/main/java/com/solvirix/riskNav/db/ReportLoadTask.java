/*
 * Runnable that applies the auto-refresh flag to the subscription manager and sets the
 * subscription of the given keys on the risk updater. It then always schedules a ReportRefreshTask
 * after the window's refresh period. Unlike the profile task, it tests run mode rather than sync
 * mode and passes the manager's context to subscribe and unsubscribe. It also schedules whatever
 * the report type.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.RiskUpdater;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import java.util.Set;

/** Enqueue report load and schedules refresh. */
class ReportLoadTask implements Runnable {

    final boolean autoRefresh;
    final RiskUpdater writer;
    final Set keys;
    final OlapModel reportModel;
    final RiskCacheManager reportView;
    final RiskNavContext portfolio;
    final PortfolioSubscriptionManager controller;

    ReportLoadTask(PortfolioSubscriptionManager controller, boolean autoRefresh, RiskUpdater writer, Set keys,
            OlapModel reportModel, RiskCacheManager reportView, RiskNavContext portfolio) {
        this.controller = controller;
        this.autoRefresh = autoRefresh;
        this.writer = writer;
        this.keys = keys;
        this.reportModel = reportModel;
        this.reportView = reportView;
        this.portfolio = portfolio;
    }

    @Override
    public void run() {
        // The database handling is applied before the subscription changes.
        PortfolioSubscriptionManager.applyDbHandlingOf(controller, autoRefresh);
        int c = Portfolio.getRunMode();
        // Keys are subscribed only in run mode 0 with auto refresh on; any other mode, or
        // autoRefresh false, unsubscribes them.
        if (c == 0 && autoRefresh) {
            writer.subscribe(PortfolioSubscriptionManager.contextOf(controller), keys);
            if (c != 0) {
                writer.unsubscribe(PortfolioSubscriptionManager.contextOf(controller), keys);
            }
        } else {
            writer.unsubscribe(PortfolioSubscriptionManager.contextOf(controller), keys);
        }
        // The zero-NaN setting receives the same autoRefresh flag, whichever subscription branch
        // ran.
        controller.setZeroNans(autoRefresh);
        // wait the refresh period before reloading the report
        Messages.schedule(new ReportRefreshTask(this), portfolio.getRefreshPeriod().longValue());
    }
}
