/*
 * Holds a three-valued obsolescence state (NO, YES, HIDDEN_YES) in an AtomicReference, so
 * transitions are atomic across threads. markObsolete sets YES unconditionally. hide, unhide and
 * resetHidden use compareAndSet, so each acts only from its expected source state and otherwise
 * does nothing.
 */
package com.solvirix.riskNav.view.main;

import java.util.concurrent.atomic.AtomicReference;

/** Tracks whether the current data has become obsolete and whether that state is hidden. */
class ObsolescenceTracker {
    public boolean isObsolete() {
        // HIDDEN_YES counts as not obsolete here.
        return state.get() == OnDemandVarPanelController.ObsolatedTracker.ObsolatedState.YES;
    }

    public void markObsolete() {
        state.set( OnDemandVarPanelController.ObsolatedTracker.ObsolatedState.YES);
    }

    public void hide() {
        // For example, hide on NO leaves NO, since only YES becomes HIDDEN_YES.
        state.compareAndSet( OnDemandVarPanelController.ObsolatedTracker.ObsolatedState.YES, OnDemandVarPanelController.ObsolatedTracker.ObsolatedState.HIDDEN_YES);
    }

    public void resetHidden() {
        state.compareAndSet( OnDemandVarPanelController.ObsolatedTracker.ObsolatedState.HIDDEN_YES, OnDemandVarPanelController.ObsolatedTracker.ObsolatedState.NO);
    }

    public void unhide() {
        state.compareAndSet( OnDemandVarPanelController.ObsolatedTracker.ObsolatedState.HIDDEN_YES, OnDemandVarPanelController.ObsolatedTracker.ObsolatedState.YES);
    }

    private final AtomicReference<OnDemandVarPanelController.ObsolatedTracker.ObsolatedState> state = new AtomicReference<OnDemandVarPanelController.ObsolatedTracker.ObsolatedState>(
        OnDemandVarPanelController.ObsolatedTracker.ObsolatedState.NO);

}
