package com.solvirix.riskNav.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Clicking anywhere on the table starts editing of cell 0,0, unless a cell is already being
 * edited.
 */
class PositionInsertMouseListener extends MouseAdapter
   {
      final PositionInsertPanel owner;
      /** Constructor. */
      PositionInsertMouseListener(PositionInsertPanel positionInsertPanel)
      {
         this.owner = positionInsertPanel;
      }


      @Override
      public void mouseClicked(MouseEvent e)
      {
         // If we click in the dead space, we'll initiate editing of the
         // symbol field.

         boolean  editing = PositionInsertPanel.getTable(owner).isEditing();

         if (!editing)
         {
            PositionInsertPanel.getTable(owner).editCellAt(0, 0);
         }
      }
   }
