/*
 * Sort key on column 0 with SortOrder.UNSORTED; BetaTableModel starts with one, so its rows keep
 * the contract order.
 */
package com.solvirix.riskNav.view.manualbeta;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * A sort key that represents unsorted status
 */
class UnsortedSortKey extends RowSorter.SortKey {
   private static UnsortedSortKey INSTANCE = new UnsortedSortKey();

   UnsortedSortKey() {
      super(0, SortOrder.UNSORTED);
   }

   static UnsortedSortKey getInstance() {
      return INSTANCE;
   }
}
