/*
 * Runnable that sets the subscription of the given keys on the scenario risk store. Then, for a
 * profile report, it schedules a ProfileRefreshTask after the window's refresh period. Its fields
 * are package-private because the refresh task reads the report model, cache manager, window and
 * controller through them.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.ScenarioRiskStore;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.Messages;

import java.util.Set;

/** Enqueue report load and schedules refresh. */
class ProfileLoadTask implements Runnable {

    final boolean autoRefresh;
    final ScenarioRiskStore writer;
    final Set keys;
    final OlapModel reportModel;
    final RiskCacheManager reportView;
    final RiskNavContext portfolio;
    final PortfolioSubscriptionManager controller;

    ProfileLoadTask(PortfolioSubscriptionManager controller, boolean autoRefresh, ScenarioRiskStore writer, Set keys,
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
        int c = Portfolio.getSyncMode();
        // Keys are subscribed only when sync mode is non-zero and auto refresh is on; for example,
        // sync mode 0 or autoRefresh false unsubscribes them.
        if (c != 0 && autoRefresh) {
            writer.subscribe(keys);
            if (c == 0) {
                writer.unsubscribe(keys);
            }
        }
        else {
            writer.unsubscribe(keys);
        }
        // wait the refresh period before reloading the profile
        Report report = reportModel.getReport();
        // Non-profile reports are never scheduled here. In sync mode 0 a profile is rescheduled
        // whatever its refresh flag; otherwise only when isRefreshEnabled is true.
        if (report instanceof Profile) {
            if (c == 0 || ((Profile) report).isRefreshEnabled()) {
                // The period is unboxed with longValue, so a null refresh period throws
                // NullPointerException here.
                Messages.schedule(new ProfileRefreshTask(this), portfolio.getRefreshPeriod().longValue());
            }
        }
    }
}
