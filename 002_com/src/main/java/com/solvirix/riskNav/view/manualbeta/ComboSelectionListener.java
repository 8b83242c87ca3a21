/*
 * Reports the combo box's choice to the contract selector panel whenever its popup closes, whether
 * through a pick or a dismissal. Only a ReferenceContract selection is forwarded, so a null or
 * other item is ignored.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.PopupMenuAdapter;
import com.solvirix.riskNav.view.menu.ReferenceContract;

import javax.swing.event.PopupMenuEvent;

/**
 * Passes the combo box selection to the owner when the popup closes.
 */


class ComboSelectionListener extends PopupMenuAdapter {
    final ContractSelectorPanel owner;

    ComboSelectionListener(ContractSelectorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        Object item = ContractSelectorPanel.getComboBox(this.owner).getSelectedItem();
        if (item instanceof ReferenceContract) {
            ContractSelectorPanel.notifySelectionOf(this.owner, (ReferenceContract)item);
        }
    }
}
