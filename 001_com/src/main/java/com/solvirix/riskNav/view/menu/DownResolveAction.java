/*
 * Runs the wrapped combo action with the combo's resolve direction set to DOWN, then resets it to
 * NONE, so DOWN is in effect only while the delegate runs.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;

import javax.swing.Action;

class DownResolveAction extends ActionWrapper
{

    public DownResolveAction(ReferenceContractDialog.ReferenceContractCombo referencecontractcombobox, Action delegate)
    {
        super(delegate);
        combo = referencecontractcombobox;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        ReferenceContractDialog.ReferenceContractCombo.setResolveDirection(combo , ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.DOWN);
        // Delegates to the wrapped action inherited from ActionWrapper.
        action.actionPerformed(actionevent);
        ReferenceContractDialog.ReferenceContractCombo.setResolveDirection(combo , ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.NONE);
    }

    final ReferenceContractDialog.ReferenceContractCombo combo;
}
