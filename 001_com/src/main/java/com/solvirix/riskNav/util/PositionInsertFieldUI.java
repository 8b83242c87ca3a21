/*
 * Editor field UI for the position insert table. After normal painting, it draws the symbol prompt
 * in grey when the panel's editor field is empty.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.view.FontMgr;

import java.awt.Graphics;

class PositionInsertFieldUI extends javax.swing.plaf.basic.BasicTextFieldUI
   {
      final PositionInsertPanel panel;

      PositionInsertFieldUI(PositionInsertPanel pos)
      {
         super();
         this.panel = pos;
      }


      @Override
      protected void paintSafely(Graphics g)
      {
         super.paintSafely(g);

         if (PositionInsertPanel.getEditorField(panel).getText() != null && PositionInsertPanel.getEditorField(panel).getText().length() != 0)
         {
            return;
         }

         g.setColor(RiskNavConstants.gray153Color);
         // The font follows the panel's fontType, which setFontType can change, while the baseline
         // stays fixed to PIVOT_ROW_HEIGHT.
         g.setFont(PositionInsertPanel.getFontType(panel).getFont());

         g.drawString(PositionInsertPanel.getSymbolText(),
            2,
            FontMgr.FontType.PIVOT_ROW_HEIGHT.getBaseLine());
      }
   }
