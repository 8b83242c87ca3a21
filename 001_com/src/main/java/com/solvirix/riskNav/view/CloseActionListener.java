package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//----------------------------------------------------------------------------------------------------------------------
/** Closes the owning dialog.
 */
class CloseActionListener implements ActionListener {
    final ChargedFeeExportDialog owner;

    CloseActionListener(ChargedFeeExportDialog inOwner){
        owner = inOwner;
    }

    /**
     * Closes the dialog on any action; nothing is saved first.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        owner.dispose();
    }
}
