/*
 * Cancel counterpart of ApplyCloseListener: it disposes the same kind of scale settings dialog but
 * never calls applyScaleSettingsTo.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//----------------------------------------------------------------------------------------------------------------------
//  Closes the dialog without applying anything.
class DismissActionListener implements ActionListener {
    final ScaleSettingsContent owner;

    DismissActionListener(ScaleSettingsContent inOwner){
        owner = inOwner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.dispose();
    }
}
//----------------------------------------------------------------------------------------------------------------------
