/*
 * Calls storeCaptions on the ConfigManager it was built with, each time it is run.
 */
package com.solvirix.riskNav.util;

class RefreshRunnable implements Runnable {
    final ConfigManager owner;

    RefreshRunnable(ConfigManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.storeCaptions();
    }
}
