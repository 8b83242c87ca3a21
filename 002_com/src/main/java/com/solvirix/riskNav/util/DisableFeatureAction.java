/*
 * Turns off the settings object returned by Messages.getSettings() whenever invoked; this action
 * never turns it back on.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DisableFeatureAction extends AbstractAction {
    DisableFeatureAction(final String name) {
        super(name);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        Messages.getSettings().setEnabled(false);
    }
}
