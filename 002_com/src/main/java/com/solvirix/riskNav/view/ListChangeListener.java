package com.solvirix.riskNav.view;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Every list change, whether an add, a remove or an edit, refreshes the owner pane's title so it
 * follows the contents.
 */
class ListChangeListener implements ListDataListener {

    final NotIncludedPositionsPane owner;

    ListChangeListener(NotIncludedPositionsPane owner) {
       this.owner = owner;
    }

    @Override
    public void intervalRemoved(ListDataEvent event) {
       NotIncludedPositionsPane.refreshTitle(this.owner);
    }

    @Override
    public void intervalAdded(ListDataEvent event) {
       NotIncludedPositionsPane.refreshTitle(this.owner);
    }

    @Override
    public void contentsChanged(ListDataEvent event) {
       NotIncludedPositionsPane.refreshTitle(this.owner);
    }
 }
