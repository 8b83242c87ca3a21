package com.solvirix.riskNav.view.main;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Thread-safe obsolete flag with a hidden state: NO, YES, HIDDEN_YES.
 */
class ObsolatedTracker {
    private final AtomicReference<OnDemandVarPanelController$ObsolatedTracker$ObsolatedState> state = new AtomicReference<>(OnDemandVarPanelController$ObsolatedTracker$ObsolatedState.NO);
    
    
    public boolean isObsolete() {
        return state.get() == OnDemandVarPanelController$ObsolatedTracker$ObsolatedState.YES;
    }
    
    
    public void markObsolete() {
        state.set(OnDemandVarPanelController$ObsolatedTracker$ObsolatedState.YES);
    }
    
    
    /**
     * Only YES becomes HIDDEN_YES; from NO nothing changes.
     */
    public void hide() {
        state.compareAndSet(OnDemandVarPanelController$ObsolatedTracker$ObsolatedState.YES, OnDemandVarPanelController$ObsolatedTracker$ObsolatedState.HIDDEN_YES);
    }
    
    
    /**
     * Clears a hidden obsolete flag; a visible YES is left alone.
     */
    public void unhide() {
        state.compareAndSet(OnDemandVarPanelController$ObsolatedTracker$ObsolatedState.HIDDEN_YES, OnDemandVarPanelController$ObsolatedTracker$ObsolatedState.NO);
    }
    
    
    /**
     * Restores a hidden flag to YES; NO and YES are unchanged.
     */
    public void showAgain() {
        state.compareAndSet(OnDemandVarPanelController$ObsolatedTracker$ObsolatedState.HIDDEN_YES, OnDemandVarPanelController$ObsolatedTracker$ObsolatedState.YES);
    }
}
