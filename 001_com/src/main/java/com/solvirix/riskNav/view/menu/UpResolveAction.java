package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;

import javax.swing.Action;

class UpResolveAction extends ActionWrapper
{

    public UpResolveAction(ReferenceContractComboBox referencecontractcombobox, Action delegate)
    {
        super(delegate);
        combo = referencecontractcombobox;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        // UP applies only while the wrapped action runs and is reset to NONE afterwards.
        ReferenceContractComboBox.setResolveDirection(combo , ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.UP);
        action.actionPerformed(actionevent);
        // Skipped if the wrapped action throws, leaving UP in effect.
        ReferenceContractComboBox.setResolveDirection(combo , ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.NONE);
    }

    final ReferenceContractComboBox combo;
}
