/*
 * Connects a RefreshCallback to an OnDemandVarPanel. A refresh is pending only when parameters
 * changed and a session exists, and each tick updates the panel's view.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.view.RefreshCallback;

class ControlPanelCallback implements RefreshCallback {

    ControlPanelCallback(OnDemandVarPanel owner) {
        this.owner = owner;
    }

    final OnDemandVarPanel owner;

    @Override
    public boolean hasPendingRefresh() {
        return OnDemandVarPanel.isParamsChangedOf(owner) && OnDemandVarPanel.hasSessionOf(owner);
    }

    @Override
    public void onRefreshTick() {
        OnDemandVarPanel.updateViewOf(owner);
    }
}
