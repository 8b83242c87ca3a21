/*
 * Keeps the dialog's OK button enabled only while DialogHolder reports symbol text, rechecking
 * after each typed key.
 */
package com.solvirix.riskNav.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

class OkButtonKeyListener extends KeyAdapter {
   final DialogHolder dialog;

   OkButtonKeyListener(DialogHolder dialog) {
      this.dialog = dialog;
   }

   @Override
   public void keyTyped(KeyEvent event) {
      // Deferred with invokeLater so the check runs after the typed character has reached the
      // text.
      SwingUtilities.invokeLater(this::updateOkButtonEnabled);
   }

   private void updateOkButtonEnabled() {
      this.dialog.getDialog().getOKButton().setEnabled(DialogHolder.hasSymbolText(this.dialog));
   }
}
