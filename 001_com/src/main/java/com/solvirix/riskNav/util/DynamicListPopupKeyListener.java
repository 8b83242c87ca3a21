/*
 * Key listener that hides the owner's popup when Enter is released. The popup is looked up again
 * for each check, and a null or already hidden popup is left alone.
 */
package com.solvirix.riskNav.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DynamicListPopupKeyListener extends KeyAdapter
   {
      final DynamicListComponent owner;
      /** Constructor. */
      DynamicListPopupKeyListener(DynamicListComponent d)
      {
         this.owner = d;
      }


      @Override
      public void keyReleased(final KeyEvent e)
      {
         if (e.getKeyCode() == KeyEvent.VK_ENTER && DynamicListComponent.getPopup(owner) != null && 
               DynamicListComponent.getPopup(owner).isVisible())
         {
            DynamicListComponent.getPopup(owner).setVisible(false);
         }
      }
   }
