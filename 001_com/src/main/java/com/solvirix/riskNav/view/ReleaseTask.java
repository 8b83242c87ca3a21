/*
 * Runnable that holds a scale settings dialog and a position insert panel fixed at construction;
 * running it calls the panel's refreshModel, and a null panel makes the run do nothing.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.PositionInsertPanel;

//----------------------------------------------------------------------------------------------------------------------
//  Refreshes the model of the given panel, if any.
class ReleaseTask implements Runnable {
    final PositionInsertPanel positionPanel;
    final ScaleSettingsContent owner;

    ReleaseTask(ScaleSettingsContent inOwner,
                PositionInsertPanel inPanel) {
        owner = inOwner;
        positionPanel = inPanel;
    }

    @Override
    public void run() {
        String token = AppState.token();
        if (positionPanel != null) {
            positionPanel.refreshModel();
        }
    }
}
//----------------------------------------------------------------------------------------------------------------------
