/*
 * Action listener that forwards each export click to ChargedExposureFeeContent.invokeExport for
 * its owning dialog, ignoring the event's details.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportActionListener implements ActionListener {
    final ChargedExposureFeeContent owner;

    ExportActionListener(ChargedExposureFeeContent inOwner){
        owner = inOwner;
    }

    //  Delegates to the owning dialog.

    @Override
    public void actionPerformed(ActionEvent ev) {
        ChargedExposureFeeContent.invokeExport(owner);
    }
}
