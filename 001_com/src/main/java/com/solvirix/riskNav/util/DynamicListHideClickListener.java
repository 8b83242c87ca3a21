/*
 * Mouse listener that hides the owner's list on every click, whatever the button or click count,
 * through DynamicListComponent.setListVisible.
 */
package com.solvirix.riskNav.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DynamicListHideClickListener extends MouseAdapter
   {
      final DynamicListComponent owner;
      /** Constructor. */
      DynamicListHideClickListener(DynamicListComponent d)
      {
         this.owner = d;
      }


      @Override
      public void mouseClicked(final MouseEvent e)
      {
         DynamicListComponent.setListVisible(owner, false);
      }
   }
