/*
 * RefreshControl bound to an OnDemandVarPanel. Stop triggers the panel's status update, and busy
 * is reported only when the parameters have changed and an update is still pending.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.view.RefreshControl;

class ViewCallback implements RefreshControl {
    final OnDemandVarPanel owner;

    ViewCallback(OnDemandVarPanel owner) {
        this.owner = owner;
    }

    @Override
    public void stop() {
        OnDemandVarPanel.updateStatusOf(owner);
    }

    @Override
    public boolean isBusy() {
        return OnDemandVarPanel.isParamsChangedOf(owner) ? OnDemandVarPanel.hasPendingUpdateOf(owner) : false;
    }
}
