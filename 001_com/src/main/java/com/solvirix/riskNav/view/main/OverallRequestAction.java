/*
 * Named action that starts an overall request. It resets the control panel's owner, sets the
 * request type to Overall, refreshes the refresh target, updates the status and finally starts the
 * control panel.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OverallRequestAction extends AbstractAction {

    final MarginSensControlPanel owner;

    OverallRequestAction(MarginSensControlPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MarginSensControlPanel.ownerOf(owner).reset();
        MarginSensControlPanel.setRequestType(owner, OnDemandMarginSensControlPanel.RequestType.Overall);
        MarginSensControlPanel.getRefreshTarget(owner).refresh();
        MarginSensControlPanel.updateStatus(owner);
        owner.start();
    }
}
