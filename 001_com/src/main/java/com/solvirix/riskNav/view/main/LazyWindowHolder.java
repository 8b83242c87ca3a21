/*
 * Owns at most one PositionIncrementDialog. The first getWindow call builds it from the stored
 * settings panel, listener, refresh trigger and sensitivity view, and close discards it so the
 * next getWindow builds a fresh one. Asset-type counts are read and written straight through the
 * settings panel, whether or not a window exists.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.Contract.AssetType;

import java.awt.event.ActionListener;
import java.util.Map;

/**
 * Holds the window, creating it lazily, so that it can be closed and reopened.
 *
 */
public class LazyWindowHolder {
    private PositionIncrementDialog window;
    private PerAssetTypeSettingsPanel dataSource;
    private ActionListener actionListener;
    private RefreshTrigger callback;
    private SensitivityView provider;

    public LazyWindowHolder(PerAssetTypeSettingsPanel dataSource, ActionListener actionListener, RefreshTrigger callback, SensitivityView provider){
        this.dataSource = dataSource;
        this.actionListener = actionListener;
        this.callback = callback;
        this.provider = provider;
    }

    public PositionIncrementDialog getWindow(){
        // Repeated calls return the same dialog until close clears it.
        if(window == null){
        window = new PositionIncrementDialog(dataSource, actionListener, callback, provider);
        }
        return window;
    }

    public void close() {
        if (window == null) {
            return;
        }
        window.setVisible(false);
        window.dispose();
        // Clearing the reference after dispose makes isWindowVisible return false and lets
        // getWindow rebuild the dialog.
        window = null;
    }

    public boolean isWindowVisible(){
        return window != null && window.isVisible();
    }

    public Map<AssetType, Integer> getAssetTypeCounts(){
        return dataSource.getOrderSizes();
    }

    public void setAssetTypeCounts(Map<AssetType, Integer> newCounts){
        dataSource.setOrderSizes(newCounts);
    }
}
