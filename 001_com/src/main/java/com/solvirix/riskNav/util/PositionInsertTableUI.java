/*
 * Table UI that, after normal painting and only while no cell is being edited, writes the panel's
 * NEW text in pale grey into row 0 of the last visible column.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.view.FontMgr;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

class PositionInsertTableUI extends javax.swing.plaf.basic.BasicTableUI
   {
      final PositionInsertPanel panel;

      PositionInsertTableUI(PositionInsertPanel pos)
      {
         super();
         this.panel = pos;
      }


      @Override
      public void   paint(Graphics g,
                          JComponent c)
      {
         super.paint(g, c);

         if (PositionInsertPanel.getTable(panel).isEditing())
         {
            return;
         }

         g.setColor(RiskNavConstants.paleGrayColor);
         g.setFont(PositionInsertPanel.getFontType(panel).getFont());

         Rectangle  cellBounds;
         int        stringWidth;

         final int  row    = 0;
         // The index is one less than the model's visible column count.
         final int  column = PositionInsertPanel.getModel(panel).getVisibleColumnCount() - 1;

         cellBounds = PositionInsertPanel.getTable(panel).getCellRect(row, column, true);
         stringWidth = (int)g.getFontMetrics().getStringBounds(PositionInsertPanel.getNewText(), g).getWidth();
         // x is half of the cell's right edge minus the text width; for example a cell at x=300
         // with width 100 and a 40-pixel text gives (300+100-40)/2 = 180. The baseline is fixed to
         // PIVOT_ROW_HEIGHT.
         g.drawString(PositionInsertPanel.getNewText(),
            (cellBounds.x + cellBounds.width - stringWidth) / 2,
            FontMgr.FontType.PIVOT_ROW_HEIGHT.getBaseLine());
      }
   }
