/*
 * Callbacks for changes to a collection of PositionInsertPanel items: loaded, item added, item
 * removed and cleared.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.util.PositionInsertPanel;

public interface DataChangeListener {

    void onLoaded();

    void onItemAdded(PositionInsertPanel item);

    void onCleared();

    void onItemRemoved(PositionInsertPanel item);
}
