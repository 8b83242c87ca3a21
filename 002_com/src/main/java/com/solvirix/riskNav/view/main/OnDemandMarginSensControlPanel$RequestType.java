package com.solvirix.riskNav.view.main;

/**
 * Kinds of margin sensitivity request.
 */
public enum OnDemandMarginSensControlPanel$RequestType {
    Overall,
    OrderDefaults,
    AssetType,
    CurrentSize
}
