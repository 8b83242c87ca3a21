package com.solvirix.riskNav.view.main;

/**
 * Volatile result state, NONE, VALID or INVALID, read across threads without locking.
 */
class ResultTracker {
    private volatile OnDemandVarPanelController$ResultTracker$ResultState status = OnDemandVarPanelController$ResultTracker$ResultState.NONE;
    
    public boolean isInvalid() {
        return OnDemandVarPanelController$ResultTracker$ResultState.INVALID == this.status;
    }
    
    
    public void markValid() {
        this.status = OnDemandVarPanelController$ResultTracker$ResultState.VALID;
    }
    
    
    public void reset() {
        this.status = OnDemandVarPanelController$ResultTracker$ResultState.NONE;
    }
    
    
    public void markInvalid() {
        this.status = OnDemandVarPanelController$ResultTracker$ResultState.INVALID;
    }

    
    public boolean isNone() {
        return this.status == OnDemandVarPanelController$ResultTracker$ResultState.NONE;
    }
}
