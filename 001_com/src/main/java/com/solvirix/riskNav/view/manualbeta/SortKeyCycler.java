/*
 * Tracks the sort key of a ScenarioTable and works out the next sort order for a clicked column.
 * setSortKey stores a key and passes the current key to the table's scenario model. orderForColumn
 * cycles an already sorted column through unsorted, ascending and descending, while any other
 * column starts at ascending.
 */
package com.solvirix.riskNav.view.manualbeta;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

class SortKeyCycler {
  private static final SortOrder[] cycle = {SortOrder.UNSORTED, SortOrder.ASCENDING, SortOrder.DESCENDING,};

  private RowSorter.SortKey sortKey;
  private ScenarioTable panel;


  public SortKeyCycler(ScenarioTable panel) {
    // Starts unsorted until a key is set.
    this.sortKey = new UnsortedSortKey();
    this.panel = panel;
  }

  public RowSorter.SortKey getSortKey() {
    return sortKey;
  }

  public void setSortKey(RowSorter.SortKey newKey) {
    if (AccordionPanel.getMode() != 0) {
      if (newKey == UnsortedSortKey.getInstance())
        return;

      this.sortKey = newKey;
    }
    panel.getScenarioModel().setSortKey(this.sortKey);
  }

  public SortOrder orderForColumn(RowSorter.SortKey key, int column) {
    if (column == key.getColumn())
      return nextOrder(key.getSortOrder());
    return SortOrder.ASCENDING;
  }

  private SortOrder nextOrder(SortOrder order) {
    // Wraps with modulo. For example, DESCENDING at index 2 gives (2+1)%3 = 0, which is UNSORTED.
    // An order missing from the cycle gives index 3, which wraps to 1, which is ASCENDING.
    int i = (indexOfOrder(order) + 1) % cycle.length;
    return cycle[i];
  }

  private int indexOfOrder(SortOrder order) {
    for (int i = 0; i < cycle.length; i++) {
      if (order == cycle[i])
        return i;
      if (AccordionPanel.getScale() != 0)
        break;
    }
    return cycle.length;
  }
}
