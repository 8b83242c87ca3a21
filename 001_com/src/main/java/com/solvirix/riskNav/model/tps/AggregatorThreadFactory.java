package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.concurrent.DaemonThreadFactory;
import com.ib.jolt.util.concurrent.PoolThreadFactory;

import java.util.concurrent.ThreadFactory;

/**
 * Daemon thread factory naming its threads with the prefix
 * {@code "TPS-Aggregator-<category>-<name>"} and recording each new thread
 * on the owning manager.
 */
class AggregatorThreadFactory implements ThreadFactory {
    final ThreadFactory delegate;
    final String poolName;
    final AbstractTpsManager owner;

    /*package*/ AggregatorThreadFactory(final AbstractTpsManager manager, final String name) {
        owner = manager;
        // A name "Main" on a manager of category "Risk" gives the prefix "TPS-Aggregator-Risk-"
        // and the pool name "TPS-Aggregator-Risk-Main".
        var poolNamePrefix = "TPS-Aggregator-" + owner.getTabCategory() + "-";
        delegate = new DaemonThreadFactory(new PoolThreadFactory(poolNamePrefix + name));
        poolName = name;
    }

    /**
     * Records the created thread on the owner before returning it, so the owner can tell which
     * thread is its aggregator; the thread returned is read back from the owner.
     */
    @Override
    public Thread newThread(Runnable runnable) {
        AbstractTpsManager.setThread(owner, delegate.newThread(runnable));
        return AbstractTpsManager.getThread(owner);
    }
}
