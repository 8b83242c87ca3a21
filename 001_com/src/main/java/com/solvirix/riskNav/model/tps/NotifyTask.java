/*
 * Sends a plain notification: run calls each captured listener in array order with the owning
 * manager; an empty array makes it a no-op.
 */
package com.solvirix.riskNav.model.tps;

/**
 * Notifies each listener with the owning manager.
 */
class NotifyTask implements Runnable {
    final PriceSetListener[] tasks;
    final AbstractTpsManager owner;

    /*package*/ NotifyTask(AbstractTpsManager manager, PriceSetListener[] listeners) {
        owner = manager;
        tasks = listeners;
    }

    @Override
    public void run() {
        for (PriceSetListener task: tasks) {
            task.onNotify(owner);
        }
    }

}
