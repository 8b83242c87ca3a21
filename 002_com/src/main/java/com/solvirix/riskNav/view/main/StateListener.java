package com.solvirix.riskNav.view.main;

/** Callback used to publish state transitions. */
public interface StateListener {
    /**
     * Called with every published state, including repeats.
     */
    void onStateChanged(ViewState state);
}
