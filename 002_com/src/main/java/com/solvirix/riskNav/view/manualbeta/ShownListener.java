/*
 * Each time the add-reference-contract item is shown, copies the editor's currently selected
 * contract into the item's contract id, so the item starts from the editor's current selection.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * When shown, takes over the editor's selected contract.
 */


class ShownListener extends ComponentAdapter {
    final ManualBetaAddRefContractItem owner;

    ShownListener(ManualBetaAddRefContractItem owner) {
        this.owner = owner;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        ManualBetaAddRefContractItem.setContractId(this.owner, ManualBetaAddRefContractItem.getEditor(this.owner).getSelectedContract());
    }
}
