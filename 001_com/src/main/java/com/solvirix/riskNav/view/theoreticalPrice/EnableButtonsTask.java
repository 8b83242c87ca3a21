/*
 * Runnable that re-enables both portfolio radio buttons of the panel reached through the task's
 * owner, ending the lockout that PortfolioToggleListener starts after a switch.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

/** Re-enables the portfolio toggle buttons. */
class EnableButtonsTask implements Runnable {
    final DelayedCancelTask task;

    EnableButtonsTask(DelayedCancelTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ScanPlotsPanel view = task.owner.view;
        ScanPlotsPanel.getWithPortfolioButton(view).setEnabled(true);
        ScanPlotsPanel.getOrderOnlyButton(view).setEnabled(true);
    }
}
