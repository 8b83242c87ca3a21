/*
 * Links a country editor dialog's window events to its session. Closing the window passes the
 * dialog to closeFor, and activating it marks the current session active.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfigWindowListener extends WindowAdapter {

    final CountryEditorDialog owner;

    ConfigWindowListener(CountryEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        CountryEditorDialog.closeFor(owner);
    }

    @Override
    public void windowActivated(WindowEvent e) {
        // The session comes from the static currentSession lookup, not from the owner.
        CountryEditorDialog.currentSession().setActive(true);
    }
}
