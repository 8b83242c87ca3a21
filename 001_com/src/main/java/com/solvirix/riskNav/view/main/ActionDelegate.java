/*
 * Swing action with a display name that, when fired, hands its owning OverallPositionPanel to the
 * static OverallPositionPanel.openDialog, which opens that panel's dialog.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
     * Opens the dialog of the owning panel.
     */
    class ActionDelegate extends AbstractAction {

        final OverallPositionPanel owner;

        ActionDelegate(OverallPositionPanel owner, String name) {
            super(name);
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            OverallPositionPanel.openDialog(owner);
        }
    }
