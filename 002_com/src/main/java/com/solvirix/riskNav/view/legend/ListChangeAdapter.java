/*
 * Forwards every list-data event (added, removed or changed interval) to the owning PlotLegend so
 * it recomputes its count label; the event details are ignored.
 */
package com.solvirix.riskNav.view.legend;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class ListChangeAdapter implements ListDataListener {

  final PlotLegend owner;

  ListChangeAdapter(PlotLegend owner) {
    this.owner = owner;
  }

  @Override public void intervalRemoved(ListDataEvent e) {
    owner.updateCountLabel();
  }

  @Override public void intervalAdded(ListDataEvent e) {
    owner.updateCountLabel();
  }

  @Override public void contentsChanged(ListDataEvent e) {
    owner.updateCountLabel();
  }
}
