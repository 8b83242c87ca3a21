/*
 * Forwards every kind of list-data change, whether additions, removals or content changes, to
 * NotIncludedPane.refreshTitle on the owning pane. The pane's title is therefore recomputed
 * whenever its list model changes.
 */
package com.solvirix.riskNav.view;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class ListChangeListener implements ListDataListener {

    final NotIncludedPane owner;

    ListChangeListener(NotIncludedPane owner) {
       this.owner = owner;
    }

    @Override
    public void intervalRemoved(ListDataEvent event) {
       NotIncludedPane.refreshTitle(this.owner);
    }

    @Override
    public void intervalAdded(ListDataEvent event) {
       NotIncludedPane.refreshTitle(this.owner);
    }

    @Override
    public void contentsChanged(ListDataEvent event) {
       NotIncludedPane.refreshTitle(this.owner);
    }
 }
