/*
 * Button handler for the scale settings dialog that applies its settings through the static
 * applyScaleSettingsTo helper and then disposes the dialog.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//----------------------------------------------------------------------------------------------------------------------
//  Applies the scale settings and closes the dialog.

class ApplyCloseListener implements ActionListener{
    final ScaleSettingsContent owner;

    ApplyCloseListener(ScaleSettingsContent inOwner){
        owner = inOwner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Settings are applied first, so the dialog only closes once they have been handed over.
        ScaleSettingsContent.applyScaleSettingsTo(owner);
        owner.dispose();
    }
}
//----------------------------------------------------------------------------------------------------------------------
