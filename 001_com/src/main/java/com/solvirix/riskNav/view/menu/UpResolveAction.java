/*
 * Runs the wrapped combo action with the combo's resolve direction set to UP, then resets it to
 * NONE, so UP is in effect only while the delegate runs.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;

import javax.swing.Action;

class UpResolveAction extends ActionWrapper
{

    public UpResolveAction(ReferenceContractDialog.ReferenceContractCombo referencecontractcombobox, Action delegate)
    {
        super(delegate);
        combo = referencecontractcombobox;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        ReferenceContractDialog.ReferenceContractCombo.setResolveDirection(combo , ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.UP);
        // Delegates to the wrapped action inherited from ActionWrapper.
        action.actionPerformed(actionevent);
        ReferenceContractDialog.ReferenceContractCombo.setResolveDirection(combo , ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.NONE);
    }

    final ReferenceContractDialog.ReferenceContractCombo combo;
}
