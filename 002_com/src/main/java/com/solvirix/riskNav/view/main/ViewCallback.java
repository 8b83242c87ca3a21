/*
 * On each refresh tick, resets the owner's settings at once, then schedules ViewRefreshTask to
 * call refreshData. hasPendingRefresh always answers true.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.RefreshCallback;

class ViewCallback implements RefreshCallback
{
    final MarginSensPanel owner;

    ViewCallback(MarginSensPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void onRefreshTick()
    {
        owner.resetSettings();
        Messages.schedule(new ViewRefreshTask(this), owner.getAccountId());
    }

    @Override
    public boolean hasPendingRefresh()
    {
        return true;
    }
}
