/*
 * Table model listener that asks the ScenarioTable to grow its height on every model event,
 * whatever its type or row range.
 */
package com.solvirix.riskNav.view.manualbeta;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class TableChangeListener implements TableModelListener {

  final ScenarioTable panel;


  TableChangeListener(ScenarioTable p) {
    this.panel = p;
  }


  @Override
  public void tableChanged(TableModelEvent e) {
    ScenarioTable.growHeight(panel);
  }
}
