package com.solvirix.riskNav.util;

class RefreshRunnable implements Runnable {
    final RiskNavConfigManager owner;

    RefreshRunnable(RiskNavConfigManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reapplies the owner's captions when run, for example when scheduled later.
        RiskNavConfigManager.applyCaptionsOf(this.owner);
    }
}
