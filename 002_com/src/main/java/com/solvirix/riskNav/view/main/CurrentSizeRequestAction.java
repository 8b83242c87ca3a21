/*
 * Swing action that hides the owning panel's editor, switches to the CurrentSize request type,
 * resets the request state and reloads everything, then calls refreshData on the owner every time.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CurrentSizeRequestAction extends AbstractAction {
  final MarginSensPanel owner;

  CurrentSizeRequestAction(MarginSensPanel panel, String name) {
    super(name);
    this.owner = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    MarginSensPanel.getSensPanel(this.owner).hideEditor();
    MarginSensPanel.setRequestType(this.owner, OnDemandMarginSensControlPanel.RequestType.CurrentSize);
    MarginSensPanel.getRequestState(this.owner).reset(false);
    MarginSensPanel.callReloadAll(this.owner);
    this.owner.refreshData();
  }
}
