package com.solvirix.riskNav.pie;

/**
 * Listener for key selections.
 */
public interface PieSelectionListener
{
    /**
     * Called when a key is selected.
     * @param key the key which is selected.
     */
    public void selectKey(String key);
}
