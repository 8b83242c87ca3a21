/*
 * Hides the DynamicListComponent's combo popup when Enter (key code 10, KeyEvent.VK_ENTER) is
 * released; other keys do nothing.
 */
package com.solvirix.riskNav.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DynamicListEnterKeyListener extends KeyAdapter {
   final DynamicListComponent component;

   DynamicListEnterKeyListener(DynamicListComponent component) {
      this.component = component;
   }

   @Override
   public void keyReleased(KeyEvent event) {
      if (event.getKeyCode() == 10) {
         DynamicListComponent.getCombo(this.component).hidePopup();
      }

   }
}
