/*
 * On each click, paints the component's arrow button with the color bag's clicked background and
 * switches the DynamicListComponent into search mode.
 */
package com.solvirix.riskNav.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DynamicListClickListener extends MouseAdapter {
   final DynamicListComponent component;

   DynamicListClickListener(DynamicListComponent component) {
      this.component = component;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      DynamicListComponent.getArrowButton(this.component).setBackground(DynamicListComponent.getColorBag().getClickedBg());
      DynamicListComponent.setSearchModeOf(this.component, true);
   }
}
