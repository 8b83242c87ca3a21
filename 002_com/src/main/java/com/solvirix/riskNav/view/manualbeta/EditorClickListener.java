/*
 * Calls activate on the reference-contract item for every mouse click, with no check of the button
 * or the click count.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Activates the owner on click.
 */


class EditorClickListener extends MouseAdapter {
    final ManualBetaRefContractItem owner;

    EditorClickListener(ManualBetaRefContractItem owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        this.owner.activate();
    }
}
