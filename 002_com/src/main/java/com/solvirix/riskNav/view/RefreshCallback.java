/*
 * Refresh hooks for the button controller: whether work is still pending, and the refresh action
 * itself.
 */
package com.solvirix.riskNav.view;

public interface RefreshCallback {

    boolean hasPendingRefresh();

    void onRefreshTick();
 }
