/*
 * Broadcasts a theoretical price set update: the constructor captures a listener array, filter,
 * underlying, issuer and raw parameter map, and run calls each listener in array order with the
 * owning manager and those values.
 */
package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.model.Underlying;

import java.util.Map;

import riskfeed.api.IssuerITF;

/**
 * Notifies each listener of a theoretical price set update with the filter,
 * underlying, issuer and parameters.
 */
class IssuerUpdateTask implements Runnable {
    final PriceSetListener[] tasks;
    final PositionFilter context;
    final Underlying view;
    final IssuerITF issuer;
    final Map params;
    final AbstractTpsManager owner;

    /*package*/ IssuerUpdateTask(AbstractTpsManager manager,
                                 PriceSetListener[] listeners,
                                 PositionFilter filter,
                                 Underlying underlying,
                                 IssuerITF i,
                                 Map p) {
        owner = manager;
        tasks = listeners;
        context = filter;
        view = underlying;
        issuer = i;
        params = p;
    }

    @Override
    public void run() {
        // Calls are synchronous on the running thread; a listener that throws stops delivery to
        // the ones after it, since nothing here catches.
        for (PriceSetListener task: tasks) {
            task.onTheoreticalPriceSet(owner, context, view, issuer, params);
        }
    }

}
