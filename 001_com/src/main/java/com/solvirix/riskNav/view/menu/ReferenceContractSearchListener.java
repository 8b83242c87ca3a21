package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import riskenv.Directory;

class ReferenceContractSearchListener implements ActionListener
{

    ReferenceContractSearchListener(ReferenceContractChooserDialog referencecontractdialog)
    {
        dialog = referencecontractdialog;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        // The editor text is used, not the selected item, so a typed but unchosen value is
        // searched.
        Object tmp = ReferenceContractChooserDialog.getContractCombo(dialog).getEditor().getItem();
        Directory.getInstance().getIaAdapter().createReferenceContractSelector(ReferenceContractChooserDialog.getContractCombo(dialog)).selectContract(ReferenceContractChooserDialog.getContractCombo(dialog), ReferenceContractChooserDialog.textOf(tmp), ReferenceContractChooserDialog.getPresenter(dialog));
    }

    final ReferenceContractChooserDialog dialog;


}
