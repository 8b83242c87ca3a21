/*
 * Named Swing action with an icon whose only effect is to call refresh on the control object of
 * its owning MarginSensPanel, looked up each time it fires.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class RefreshAction extends AbstractAction {

    final MarginSensPanel owner;

    RefreshAction(MarginSensPanel owner, String name, Icon imageIcon) {
        super(name, imageIcon);
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        MarginSensPanel.controlOf(owner).refresh();
        
    }
}
