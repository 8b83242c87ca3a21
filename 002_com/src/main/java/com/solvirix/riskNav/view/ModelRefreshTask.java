package com.solvirix.riskNav.view;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.RiskNavConstants;

/**
 * Runnable that refreshes the status bar's model and schedules the next refresh. Every path that
 * does not end the chain calls scheduleRefresh again.
 */
class ModelRefreshTask implements Runnable {

    final PortfolioStatusBar owner;

    ModelRefreshTask(PortfolioStatusBar owner) {
       this.owner = owner;
    }

    @Override
    public void run() {
       RiskNavContext context = PortfolioStatusBar.contextOf(this.owner);
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       // With no context there is nothing to refresh, so the chain stops and no further refresh is
       // scheduled.
       if(constants != null && context == null) {
          return;
       }

       OlapModel model = context.getOlapModel();
       // The model may not exist yet, so the task retries on the next scheduled run instead of
       // giving up.
       if(constants != null && model == null) {
          this.owner.refresh();
          return;
       }

       Portfolio portfolio = model.getPortfolio();
       if(constants != null) {
          // While the portfolio is open, the data is refreshed and the task runs again.
          // The owner is disposed once the portfolio is closed or there is none.
          if(portfolio != null && !portfolio.isClosed()) {
             model.getData().refresh();
             this.owner.refresh();
             return;
          }

          this.owner.dispose();
          return;
       }

       if(constants == null) {
          model.getData().refresh();
       }

       this.owner.refresh();
    }
 }
