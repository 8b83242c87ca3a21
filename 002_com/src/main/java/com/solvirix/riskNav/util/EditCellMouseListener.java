/*
 * A click starts editing the first cell, row 0 and column 0, of the panel's table, unless a cell
 * is already being edited.
 */
package com.solvirix.riskNav.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditCellMouseListener extends MouseAdapter {
   final PositionInsertPanel table;

   EditCellMouseListener(PositionInsertPanel table) {
      this.table = table;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      int[] flags = Messages.flags();
      boolean editing = PositionInsertPanel.tableOf(this.table).isEditing();
      if (flags == null && !editing) {
         PositionInsertPanel.tableOf(this.table).editCellAt(0, 0);
      }

   }
}
