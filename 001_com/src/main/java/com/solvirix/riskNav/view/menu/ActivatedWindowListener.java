/*
 * Refreshes the owning country editor dialog's fonts every time its window is activated, by
 * calling its updateFonts method.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActivatedWindowListener extends WindowAdapter {

    final CountryEditorDialog owner;

    ActivatedWindowListener(CountryEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        owner.updateFonts();
    }
}
