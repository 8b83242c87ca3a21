/*
 * Creates the closing dialog wrapping the given task, stores it on the manager, positions it
 * relative to the frame's window and shows it.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.Messages;

class ShowClosingDialogTask implements Runnable {
    final Runnable task;
    final RiskNavContext frame;
    final Portfolio manager;

    ShowClosingDialogTask(Portfolio manager, Runnable task, RiskNavContext frame) {
        this.manager = manager;
        this.task = task;
        this.frame = frame;
    }

    @Override
    public void run() {
        // Storing the dialog is what lets CloseTasksRunnable proceed, since it returns early while
        // no dialog is set.
        Portfolio.setClosingDialog(manager, Messages.createDialog("Closing!", Portfolio.getClosingLabel(manager), task));
        Portfolio.getClosingDialog(manager).setLocationRelativeTo(frame.getWindow());
        Portfolio.getClosingDialog(manager).setVisible(true);
    }
}
