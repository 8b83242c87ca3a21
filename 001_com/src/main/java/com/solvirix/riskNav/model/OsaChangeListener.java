package com.solvirix.riskNav.model;

/**
 * Listens for change of OSA subscription
 */
public interface OsaChangeListener {
    /**
     * Called with the OSA subscription that changed and the change event.
     */
    void onOsaChanged(OsaSubscriptionModel subscription, OsaManager.OsaChangeEvent event);
}
