/*
 * Swing action that puts the owning margin-sensitivity panel into the AssetType request type: it
 * shows the edit button, resets the request state, reloads everything, then fires the refresh
 * button.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AssetTypeRequestAction extends AbstractAction {
  final MarginSensPanel owner;

  AssetTypeRequestAction(MarginSensPanel panel, String name) {
    super(name);
    this.owner = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    MarginSensPanel.getSensPanel(this.owner).showEditButton();
    int mode = MainView.modeFlag();
    MarginSensPanel.setRequestType(this.owner, OnDemandMarginSensControlPanel.RequestType.AssetType);
    MarginSensPanel.getRequestState(this.owner).reset(false);
    MarginSensPanel.callReloadAll(this.owner);
    // When modeFlag is zero the refresh always fires; otherwise it fires only when the panel
    // reports ready.
    if (mode != 0 && !MarginSensPanel.isReady(this.owner)) {
      return;
    }
    MarginSensPanel.getRefreshButton(this.owner).fire();
  }
}
