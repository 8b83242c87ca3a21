/*
 * Text field UI that, after normal painting, draws the symbol label in grey at x=2 whenever the
 * dialog's symbol field is empty.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.view.FontMgr;

import java.awt.Graphics;

class PlaceholderFieldUI extends javax.swing.plaf.basic.BasicTextFieldUI
   {
      final AddContractDialog dialog;

      PlaceholderFieldUI(AddContractDialog dialog)
      {
         super();
         this.dialog = dialog;
      }


      @Override
      protected void paintSafely(Graphics g)
      {
         super.paintSafely(g);

         // Any text at all, even spaces, suppresses the placeholder. The field is read through the
         // dialog, not taken from the painted component.
         if (AddContractDialog.getSymbolField(dialog).getText() != null && AddContractDialog.getSymbolField(dialog).getText().length() != 0)
         {
            return;
         }

         g.setColor(RiskNavConstants.gray153Color);

         // The baseline comes from the BASE font type.
         g.drawString(AddContractDialog.getSymbolLabel(),
            2,
            FontMgr.FontType.BASE.getBaseLine());
      }
   }
