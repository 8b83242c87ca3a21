/*
 * Mouse listener that shows the owner's list on every click, whatever the button or click count,
 * through DynamicListComponent.setListVisible.
 */
package com.solvirix.riskNav.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DynamicListShowClickListener extends MouseAdapter
   {
      final DynamicListComponent owner;
      /** Constructor. */
      DynamicListShowClickListener(DynamicListComponent g)
      {
         this.owner = g;
      }


      @Override
      public void mouseClicked(final MouseEvent e)
      {
         DynamicListComponent.setListVisible(owner, true);
      }
   }
