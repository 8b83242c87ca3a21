package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.PositionInsertPanel;

//----------------------------------------------------------------------------------------------------------------------
//  Refreshes the model of the given panel, if any.
class ReleaseTask implements Runnable {
    /**
     * The panel to refresh; may be null, in which case nothing is refreshed.
     */
    final PositionInsertPanel task;
    final ScaleSettingsContent owner;

    ReleaseTask(ScaleSettingsContent inOwner,
                PositionInsertPanel inTask) {
        owner = inOwner;
        task = inTask;
    }

    @Override
    public void run() {
        String token = AppState.token();
        if (task != null) {
            task.refreshModel();
        }
    }
}
//----------------------------------------------------------------------------------------------------------------------
