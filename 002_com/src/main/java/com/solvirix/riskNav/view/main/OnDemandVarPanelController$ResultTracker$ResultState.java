package com.solvirix.riskNav.view.main;

/** States describing whether the cached results are valid. */
enum OnDemandVarPanelController$ResultTracker$ResultState {
    /**
     * NONE is both the initial value and the reset value.
     */
    NONE,
    INVALID,
    VALID
}
