package com.solvirix.riskNav.view.theoreticalPrice;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Runs once, three seconds after a portfolio toggle: re-enables the toggle buttons on the event
 * thread and ends the timer that ran it.
 */
class DelayedCancelTask extends TimerTask {
    final PortfolioToggleListener owner;
    final Timer timer;

    DelayedCancelTask(PortfolioToggleListener owner, Timer timer) {
        this.owner = owner;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Swing must be touched only on the event thread, not on the timer's thread.
        SwingUtilities.invokeLater(new EnableButtonsTask(this));
        // Ends the timer's thread; the task runs only once.
        timer.cancel();
    }
}
