/*
 * Swing action that shows the owning panel's editor, switches to the Overall request type, resets
 * the request state and reloads everything, then calls refreshData on the owner every time.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OverallRequestAction extends AbstractAction {
  final MarginSensPanel owner;

  OverallRequestAction(MarginSensPanel panel, String name) {
    super(name);
    this.owner = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    MarginSensPanel.getSensPanel(this.owner).showEditor();
    MarginSensPanel.setRequestType(this.owner, OnDemandMarginSensControlPanel.RequestType.Overall);
    MarginSensPanel.getRequestState(this.owner).reset(false);
    MarginSensPanel.callReloadAll(this.owner);
    this.owner.refreshData();
  }
}
