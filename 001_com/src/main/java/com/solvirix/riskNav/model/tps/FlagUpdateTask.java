package com.solvirix.riskNav.model.tps;

/**
 * Notifies each listener of an update with the given flag.
 */
class FlagUpdateTask implements Runnable {
    /**
     * Each listener gets the same owner and flag, in array order.
     */
    final PriceSetListener[] tasks;
    final boolean flag;
    final AbstractTpsManager owner;

    /*package*/ FlagUpdateTask(AbstractTpsManager manager, PriceSetListener[] listeners, boolean value) {
        owner = manager;
        tasks = listeners;
        flag = value;
    }

    @Override
    public void run() {
        for (PriceSetListener task: tasks) {
            task.onUpdate(owner, flag);
        }
    }
}
