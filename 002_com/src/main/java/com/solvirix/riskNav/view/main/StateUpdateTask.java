package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.VarRequestParams;

class StateUpdateTask implements Runnable {
  final RiskViewUpdater owner;

  StateUpdateTask(RiskViewUpdater owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    RefreshStatus lth = OnDemandVarPanel.reportLoaderOf(this.owner.panel).getStatus();
    int mode = MainView.altModeFlag();
    /* is the current displayed report obsolete? */
    boolean obs = lth.isObsolete();
    // At altModeFlag zero, a PreCalc calc mode also counts as obsolete, and errors means obsolete
    // or an invalid result.
    if (mode == 0) {
      obs = obs || OnDemandVarPanel.calcModeOf(this.owner.panel) ==
                              VarRequestParams.CalcMode.PreCalc;
    }
    boolean errors =
        mode == 0 ?
        obs || lth.isInvalidResult() :
        obs                           ;
    this.owner.applyVisibility(obs, errors);
    this.owner.setControlsEnabled(lth.isQueryIdle());
  }
}
