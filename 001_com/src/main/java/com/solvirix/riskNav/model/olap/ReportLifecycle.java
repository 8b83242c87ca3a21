package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;

/**
 * Editor lifecycle callbacks; dispose releases held resources.
 */
public interface ReportLifecycle {

    /**
     * Release any resources used by this editor.
     */
    void dispose();

    void onDataChanged();

    void resetTable();

    /**
     * Returns whether VaR request parameters were applied.
     */
    boolean updateVarParams();

    void refreshView();

    void setSource(final ScanFilter source);

}
