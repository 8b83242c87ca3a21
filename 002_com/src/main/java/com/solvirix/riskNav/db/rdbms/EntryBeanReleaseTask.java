package com.solvirix.riskNav.db.rdbms;

/**
 * Releases a risk entry from the bond store and returns it to the bean pool.
 */
class EntryBeanReleaseTask implements Runnable {
    final BondRiskEntry bean;
    final RiskUpdater owner;

    /**
     * @param o the owning RiskUpdater instance
     * @param bean risk data entry to release
     */
    EntryBeanReleaseTask(RiskUpdater o, BondRiskEntry bean) {
        owner = o;
        this.bean = bean;
    }

    @Override
    public void run() {
        // Locking the bean keeps the release from running while another task holds the same bean.
        synchronized(bean) {
            owner.generalUpdater.insertPosition(bean);
        }
        // Returned to the pool only after the release and outside the lock, so it is not reused
        // while still in the store.
        EntryBeanPools.addBean(bean);
    }
}
