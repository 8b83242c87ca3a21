/*
 * Starts a contract search from the reference contract dialog. The text currently in the combo's
 * editor is passed, with the combo and the dialog's presenter, to a reference contract selector
 * created through the directory's adapter. The dialog stays open.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import riskenv.Directory;

class ReferenceContractSearchListener implements ActionListener
{

    ReferenceContractSearchListener(ReferenceContractDialog referencecontractdialog)
    {
        dialog = referencecontractdialog;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        Object tmp = ReferenceContractDialog.getContractCombo(dialog).getEditor().getItem();
        Directory.getInstance().getIaAdapter().createReferenceContractSelector(ReferenceContractDialog.getContractCombo(dialog)).selectContract(ReferenceContractDialog.getContractCombo(dialog), ReferenceContractDialog.textOf_(tmp), ReferenceContractDialog.getPresenter(dialog));
    }

    final ReferenceContractDialog dialog;


}
