package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the export of the owning dialog when its button is pressed.
 */
class ExportActionListener implements ActionListener {
    final ChargedFeeExportDialog owner;

    ExportActionListener(ChargedFeeExportDialog inOwner){
        owner = inOwner;
    }

    //  Delegates to the owning dialog.

    @Override
    public void actionPerformed(ActionEvent ev) {
        ChargedFeeExportDialog.invokeExport(owner);
    }
}
