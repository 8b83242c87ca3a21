/*
 * Captures an Underlying, an IndustryGroup and two flags so that a later run() hands them, in
 * constructor order, to IndustryDb.addAssignment on the given store.
 */
package com.solvirix.riskNav.db.rdbms;

import riskfeed.api.IndustryGroup;

import com.solvirix.riskNav.model.Underlying;

class IndustryAddTask implements Runnable {
    final IndustryDb store;
    final Underlying listener;
    final IndustryGroup group;
    final boolean isNew;
    final boolean isLinked;

    IndustryAddTask(IndustryDb parent,
                        Underlying key,
                        IndustryGroup industry,
                        boolean selected,
                        boolean expanded) {
        store = parent;
        listener = key;
        group = industry;
        isNew = selected;
        isLinked = expanded;
    }

    @Override
    public void run() {
        // The selected value goes in third position and expanded in fourth, just as the
        // constructor stored them.
        store.addAssignment(listener, group, isNew, isLinked);
    }
}
