/*
 * Broadcasts a price scan update: the constructor captures the listeners, filter, underlying and
 * raw parameter map, and run calls each listener in array order with the owning manager and those
 * values.
 */
package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.model.Underlying;

import java.util.Map;

/**
 * Notifies each listener of a price scan update with the filter, underlying
 * and parameters.
 */
class UpdateTask implements Runnable {
    final PriceSetListener[] tasks;
    final PositionFilter context;
    final Underlying view;
    final Map params;
    final AbstractTpsManager owner;

    /*package*/ UpdateTask(AbstractTpsManager manager,
                           PriceSetListener[] listeners,
                           PositionFilter filter,
                           Underlying underlying,
                           Map p) {
        owner = manager;
        tasks = listeners;
        context = filter;
        view = underlying;
        params = p;
    }

    @Override
    public void run() {
        // Delivery is synchronous on the running thread; an exception from one listener stops
        // delivery to the rest.
        for (PriceSetListener task: tasks) {
            task.onPriceScan(owner, context, view, params);
        }
    }

}
