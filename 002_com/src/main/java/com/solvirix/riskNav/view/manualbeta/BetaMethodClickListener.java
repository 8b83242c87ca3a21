/*
 * Lets a click on the calculation panel's explanation icon ask that panel's method chooser to log
 * its errors; the chooser is reached through the panel's static accessor.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the icon to the method chooser.
 */


class BetaMethodClickListener extends MouseAdapter {
    final BetaCalculationPanel owner;

    BetaMethodClickListener(BetaCalculationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        BetaCalculationPanel.getMethodChooser(this.owner).logErrors();
    }
}
