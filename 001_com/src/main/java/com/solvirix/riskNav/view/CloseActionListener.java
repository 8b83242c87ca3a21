/*
 * Wires a button to dispose of its ChargedExposureFeeContent dialog; the event itself is not read.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//----------------------------------------------------------------------------------------------------------------------
/** Closes the owning dialog.
 */
class CloseActionListener implements ActionListener {
    /**
     * The dialog to close, fixed at construction.
     */
    final ChargedExposureFeeContent owner;

    CloseActionListener(ChargedExposureFeeContent inOwner){
        owner = inOwner;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        owner.dispose();
    }
}
