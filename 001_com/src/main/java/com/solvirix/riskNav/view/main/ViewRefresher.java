/*
 * Runs after a report arrives: it sets the last-updated text from the report's timestamp,
 * refreshes the view listener and shows the report. Then, only for an active context, it clears
 * the risk cache and refreshes the VaR model when the tab is VAR. It also retitles the panel,
 * refreshes the controller when the clearing name differs, resets the status bar and closes the
 * session.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.RiskCacheManager;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Date;
import java.util.Objects;

/**
     * Shows the received report and refreshes the dependent views.
     */
    class ViewRefresher implements Runnable {

        final ReportCallbackTask owner;

        ViewRefresher(ReportCallbackTask owner) {
            this.owner = owner;
        }

        @Override
        public void run() {

            Date ts = owner.report.getTimeStamp();
            // A missing timestamp shows the ellipsis placeholder instead of a formatted time.
            String ldt = ts == null
                    ? RiskNavConstants.ellipsisText
                    : OnDemandVarPanel.timeFormatOf(owner.handler.owner).format(ts);

            OnDemandVarPanel.setLastUpdated(owner.handler.owner, ldt);
            OnDemandVarPanel.viewListenerOf(owner.handler.owner).refresh();
            owner.handler.owner.showReport();
            RiskNavContext ctx = OnDemandVarPanel.contextProviderOf(owner.handler.owner).getContext();
            // Without an active context, the cache, title, controller, status bar and session
            // steps are all skipped.
            if (ctx == null || !ctx.isActive())
                return;

            if (ctx.getTabModel() != null && ctx.getTabModel().getTabCategory() == TabCategory.VAR) {
                RiskCacheManager.getInstance().clear(ctx.getPortfolio());
                OnDemandVarPanel.contextProviderOf(owner.handler.owner).getContext().getVarModel().refresh();
            }

            TabModel pfController = ctx.getTabModel();

            /* If the portfolio has changed, refresh the controller; the table view is reset in any case.
             */
            String newSubPortfolio = OnDemandVarPanel.buildScenarioTitle(owner.handler.owner, owner.clearingName);
            // update panel title
            OnDemandVarPanel.titledBorderOf(owner.handler.owner).setTitle(newSubPortfolio);
            // The controller refreshes only when a tab model exists and the report's clearing name
            // differs from its filter portfolio's; Objects.equals treats two nulls as equal.
            if (pfController != null
                    && !Objects.equals(owner.clearingName, pfController.getFilter().getPortfolio().getClearingName())) {
                OnDemandVarPanel.controllerOf(owner.handler.owner).refresh();
            }
            ctx.getPortfolioStatusBar().reset();
            OnDemandVarPanel.closeSessionOf(owner.handler.owner);
        }
    }
