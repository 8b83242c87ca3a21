/*
 * Applies a saved result to the view. It stores the result and request in the data source and
 * resets the portfolio status bar. On the margin sensitivity tab it also forces a full cache
 * refresh and an OLAP update before re-enabling the controls. It then lists the result's info
 * contracts in the view, loads the request's variations as saved edits and refreshes the tracker.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.RiskCacheManager;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavTooltips;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class ReloadTask implements Runnable {
  ReloadTask( PostSaveTask parent) {this.parent = parent;}

  /** Apply the saved results to the view */
  @Override
  public void run() {
    parent.parent.owner.dataSource.setRequest( parent.parent.result, parent.parent.request);
    RiskNavContext rnContext = parent.parent.owner.dataSource.getDataSource();
    List<ContractID> availableForMargin;
    if ( rnContext != null && rnContext.isReady()) {
      // flush the table view
      rnContext.getPortfolioStatusBar().reset();
      // the margin sensitivity tab needs a full refresh
      if (rnContext.getTabModel().getCategory() == RiskNavConstants.TabCategory.MarginSensitivity) {
        RiskCacheManager.getInstance().forceFullRefresh( rnContext.getQuickDatabase());
        // The context is fetched again after the forced refresh, and the OLAP update runs on that
        // fetched context.
        rnContext = parent.parent.owner.dataSource.getDataSource();
        rnContext.getOlapModel().update();
        parent.parent.owner.dataSource.setControlsEnabled( true);
      }
    }

    MarginSensitivityParser infoContractIds = parent.parent.result;
    // A count of zero or less gives an empty list without looking up labels.
    availableForMargin = infoContractIds.getInfoContractCount() <= 0 ? Collections.emptyList() : RiskNavTooltips.labelsFromIds( parent.parent.result.getInfoContractIds());
    parent.parent.owner.view.setItems( availableForMargin);
    Map<ContractID, Integer> requestEffects = parent.parent.request.getIntegerVariation();
    // This replaces the saved edits and clears any local edits.
    parent.parent.owner.editStore.loadEdits( requestEffects);
    parent.parent.owner.tracker.refreshOnChange();
  }

  final PostSaveTask parent;
}
