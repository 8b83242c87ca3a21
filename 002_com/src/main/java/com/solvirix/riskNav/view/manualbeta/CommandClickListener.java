/*
 * Calls activate on the add-reference-contract item for every mouse click, with no check of the
 * button or the click count.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Activates the owner on click.
 */


class CommandClickListener extends MouseAdapter {
    final ManualBetaAddRefContractItem owner;

    CommandClickListener(ManualBetaAddRefContractItem owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        this.owner.activate();
    }
}
