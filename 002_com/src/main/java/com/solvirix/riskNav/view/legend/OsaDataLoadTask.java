/*
 * First stage of a two-step OSA selection: when run, it fetches the portfolio's OSA subscription
 * for the owner's key, then schedules an OsaTypeSelectionTask after the owner's delay to select
 * the type matching this dataset id.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.util.Messages;

class OsaDataLoadTask
  implements Runnable
{
  final Portfolio portfolio;
  final PriceScanPlot.DatasetId datasetId;
  final PlotOwner owner;
  
  OsaDataLoadTask(PlotOwner owner, Portfolio portfolio, PriceScanPlot.DatasetId datasetId)
  {
    this.owner = owner;
    this.portfolio = portfolio;
    this.datasetId = datasetId;
  }
  
  @Override
  public void run()
  {
    CategoryTabs tabs = this.portfolio.getCategoryTabs();
    // Without category tabs there is no subscription to look up, so no follow-up task is
    // scheduled.
    if (tabs == null) {
      return;
    }
    OsaSubscriptionModel result = tabs
      .getOsaSubscription(PlotOwner.osaKeyOf(this.owner));
    Messages.runDelayed(new OsaTypeSelectionTask(
      this, result), 
    
      PlotOwner.delayOf(this.owner).longValue());
  }
}
