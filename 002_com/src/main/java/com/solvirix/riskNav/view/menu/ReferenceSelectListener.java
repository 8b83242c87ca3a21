/*
 * Action listener that opens the reference contract selector for the owner dialog's contract
 * combo. The search starts from the text currently in the combo's editor and uses the owner's
 * contract search.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import riskenv.Directory;

/**
 * Opens the reference contract selector for the dialog's combo box,
 * starting from the text currently entered in it.
 */
class ReferenceSelectListener implements ActionListener
{
    final ReferenceContractDialogContent owner;

    ReferenceSelectListener(ReferenceContractDialogContent owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The editor item is read before the selector opens, so the search starts from the typed
        // text rather than the selected item.
        Object current = ReferenceContractDialogContent.getContractCombo(owner).getEditor().getItem();
        Directory.getInstance().getIaAdapter()
            .createReferenceContractSelector(ReferenceContractDialogContent.getContractCombo(owner))
            .selectContract(ReferenceContractDialogContent.getContractCombo(owner),
                ReferenceContractDialogContent.displayString(current),
                ReferenceContractDialogContent.getContractSearch(owner));
    }
}
