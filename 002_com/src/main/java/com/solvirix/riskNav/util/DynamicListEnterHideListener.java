/*
 * Closes the DynamicListComponent's popup menu when the Enter key is released, if such a menu
 * exists and is showing.
 */
package com.solvirix.riskNav.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;

class DynamicListEnterHideListener extends KeyAdapter {
   final DynamicListComponent component;

   DynamicListEnterHideListener(DynamicListComponent component) {
      this.component = component;
   }

   @Override
   public void keyReleased(KeyEvent event) {
      int[] flags = Messages.flags();
      // Key code 10 is KeyEvent.VK_ENTER; releases of any other key are ignored.
      if (event.getKeyCode() == 10) {
         JPopupMenu menu = DynamicListComponent.getPopupMenu(this.component);
         // With no flags, a missing menu or a menu already hidden ends here, so setVisible(false)
         // is never called on null.
         if (flags == null) {
            if (menu == null) {
               return;
            }
            menu = DynamicListComponent.getPopupMenu(this.component);
         }
         if (flags == null) {
            if (!menu.isVisible()) {
               return;
            }
            menu = DynamicListComponent.getPopupMenu(this.component);
         }
         menu.setVisible(false);
      }

   }
}
