package com.solvirix.riskNav.view.main;

/** States used to coordinate showing and hiding obsolete data. */
enum OnDemandVarPanelController$ObsolatedTracker$ObsolatedState {
    /**
     * NO is the starting value; HIDDEN_YES means obsolete but not shown.
     */
    NO,
    YES,
    HIDDEN_YES
}
