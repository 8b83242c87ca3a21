package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;

/* 
 * Per-tab operations: model changes, refresh checks, coloring, reset, update and disposal.
 */

public interface OlapHandler {

    /**
     * Two overloads: one reacts to a scan filter change, the other to a change reported by a model
     * listener.
     */
    void onModelChange(ScanFilter scanFilter);
    void onModelChange(Underlying source);
    void reset();
    void update();
    /**
     * True when the tab's data must be fetched again.
     */
    boolean needsRefresh();
    void applyColors();
    void dispose();
}
