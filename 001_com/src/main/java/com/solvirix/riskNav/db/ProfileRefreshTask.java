/*
 * Runnable that reloads the load task's report model, then invalidates the cache for the manager's
 * context, then updates the window's display, in that order.
 */
package com.solvirix.riskNav.db;

/** Reloads the profile after the refresh period. */
class ProfileRefreshTask implements Runnable {

    final ProfileLoadTask task;

    ProfileRefreshTask(ProfileLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.reportModel.reload();
        task.reportView.invalidate(PortfolioSubscriptionManager.contextOf(task.controller));
        task.portfolio.getDisplay().update();
    }
}
