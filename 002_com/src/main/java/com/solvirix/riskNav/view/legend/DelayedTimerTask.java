/*
 * A timer task that, when it fires, hands an EnableRadioTask to Messages.runLater with the stored
 * delay, then cancels its own Timer so that Timer runs nothing further.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.util.Messages;

import java.util.Timer;
import java.util.TimerTask;

class DelayedTimerTask extends TimerTask {
    final Long delay;
    final Timer timer;
    final ScanPlotContainer owner;

    DelayedTimerTask(ScanPlotContainer owner, Long delay, Timer timer) {
        this.owner = owner;
        this.delay = delay;
        this.timer = timer;
    }

    @Override
    public void run() {
        Messages.runLater(new EnableRadioTask(this), delay.longValue());
        this.timer.cancel();
    }
}
