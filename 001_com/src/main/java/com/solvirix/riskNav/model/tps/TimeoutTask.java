package com.solvirix.riskNav.model.tps;

/**
 * Applies the given time value to the owning manager.
 */
class TimeoutTask implements Runnable {
    /**
     * The value is applied unchanged through setTime when the task runs.
     */
    final long timeout;
    final AbstractTpsManager owner;

    /*package*/ TimeoutTask(AbstractTpsManager manager, long delay) {
        owner = manager;
        timeout = delay;
    }

    @Override
    public void run() {
        owner.setTime(timeout);
    }
}
