/*
 * Handles the reference contract dialog's buttons. OK applies the combo's selected option and
 * closes the dialog only if that succeeds. Any other source refreshes the reference for the dialog
 * and then closes it.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import riskenv.Directory;

class ReferenceContractOkListener implements ActionListener
{

    ReferenceContractOkListener(ReferenceContractDialog referencecontractdialog)
    {
        dialog = referencecontractdialog;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        if(actionevent.getSource().equals(ReferenceContractDialog.getOkButton(dialog)))
        {
            // An option that cannot be applied keeps the dialog open.
            if(applyOption(((ReferenceContractOption) (ReferenceContractDialog.getContractCombo(dialog).getSelectedItem()))))
                dialog.dispose();
        } else
        {
            ReferenceContractDialog.refreshReferenceFor(dialog);
            dialog.dispose();
        }
    }

    /**
     * Applies the chosen option; without an option the contract selector is opened instead.
     */
    private boolean applyOption(ReferenceContractOption referencecontractoption) {
        // A null selection starts the contract selector with the editor's current text and the
        // dialog's presenter instead of applying anything, and returning false keeps the dialog
        // open.
        if(referencecontractoption == null)
        {
            Directory.getInstance().getIaAdapter().createReferenceContractSelector(ReferenceContractDialog.getContractCombo(dialog)).selectContract(ReferenceContractDialog.getContractCombo(dialog), ReferenceContractDialog.textOf_(ReferenceContractDialog.getContractCombo(dialog).getEditor().getItem()), ReferenceContractDialog.getPresenter(dialog));
            return false;
        }
        // An option whose ID fails ReferenceContractDialog.isValidId_ is not applied, and the
        // dialog is not closed.
        if(!ReferenceContractDialog.isValidId_(referencecontractoption.getContractId()))
        {
            return false;
        } else
        {
            dialog.applyReference(referencecontractoption);
            return true;
        }
    }

    final ReferenceContractDialog dialog;
}
