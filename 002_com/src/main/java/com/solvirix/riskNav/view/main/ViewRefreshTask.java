/*
 * Scheduled by ViewCallback on a refresh tick; calls refreshData on the owning panel.
 */
package com.solvirix.riskNav.view.main;

class ViewRefreshTask implements Runnable
{
    final ViewCallback parent;

    ViewRefreshTask(ViewCallback parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        parent.owner.refreshData();
    }
}
