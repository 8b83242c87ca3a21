/*
 * Keeps the result state as NONE, VALID or INVALID in a volatile field starting at NONE, so reads
 * on other threads see the latest write.
 */
package com.solvirix.riskNav.view.main;

/** Tracks whether the current cached result set is valid. */
class ResultStateTracker {
    public boolean isInvalid() {
        // VALID and NONE both count as not invalid; a caller that needs "no result yet" must use
        // isNone.
        return OnDemandVarPanelController.ResultTracker.ResultState.INVALID == state;
    }

    public void markValid() {
        state = OnDemandVarPanelController.ResultTracker.ResultState.VALID;
    }

    public void reset() {
        state = OnDemandVarPanelController.ResultTracker.ResultState.NONE;
    }

    public void markInvalid() {
        state = OnDemandVarPanelController.ResultTracker.ResultState.INVALID;
    }

    public boolean isNone() {
        return state == OnDemandVarPanelController.ResultTracker.ResultState.NONE;
    }

    private volatile OnDemandVarPanelController.ResultTracker.ResultState state = OnDemandVarPanelController.ResultTracker.ResultState.NONE;

}
