/*
 * Key listener that closes the owner's combo popup when Enter is released, reaching the combo
 * through DynamicListComponent's static accessor.
 */
package com.solvirix.riskNav.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DynamicListEnterKeyListener extends KeyAdapter
   {
      final DynamicListComponent owner;
      /** Constructor. */
      DynamicListEnterKeyListener(DynamicListComponent d)
      {
         this.owner = d;
      }


      @Override
      public void keyReleased(final KeyEvent e)
      {
         if (e.getKeyCode() == KeyEvent.VK_ENTER)
         {
            DynamicListComponent.getCombo(owner).hidePopup();
         }
      }
   }
