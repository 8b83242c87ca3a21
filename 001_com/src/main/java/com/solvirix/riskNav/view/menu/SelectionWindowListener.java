/*
 * Keeps a reference contract dialog in step with its window. Closing refreshes the dialog's
 * reference and disposes it. Activation rebuilds the contract combo from the model's items,
 * selects the default, registers the dialog for font changes and applies the current font.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;

import com.solvirix.riskNav.view.MenuItemFactory;

class SelectionWindowListener extends WindowAdapter {

    final ReferenceContractDialog owner;

    SelectionWindowListener(ReferenceContractDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        ReferenceContractDialog.refreshReferenceFor(owner);
        owner.dispose();
    }

    @Override
    public void windowActivated(WindowEvent event) {
        // The ignoring flag is set to true below and nothing here resets it. So only the first
        // activation rebuilds the list and registers the font listener; later activations return
        // at once.
        if (ReferenceContractDialog.isIgnoringEvents(owner)) {
            return;
        }
        ReferenceContractDialog.setIgnoringEvents(owner, true);
        // The list is cleared before items are added, so rebuilding never duplicates entries.
        ReferenceContractDialog.getReferenceList(owner).clear();
        ReferenceContractDialog.getReferenceList(owner).addAll(ReferenceContractDialog.getModel(owner).buildItems());
        // The combo gets a new model built from an array copy of the reference list taken at this
        // moment.
        ReferenceContractDialog.getContractCombo(owner).setModel(new DefaultComboBoxModel<Object>(ReferenceContractDialog.getReferenceList(owner).toArray(new ReferenceContractOption[0])));
        // The default is selected only after the combo has its new model.
        ReferenceContractDialog.getModel(owner).selectDefault();
        MenuItemFactory.getInstance().addFontListener(owner);
        owner.onFontChanged(null);
    }
}
