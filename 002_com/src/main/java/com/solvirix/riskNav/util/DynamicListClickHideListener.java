/*
 * Turns search mode off on the given DynamicListComponent whenever the component this listener is
 * registered on is clicked.
 */
package com.solvirix.riskNav.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DynamicListClickHideListener extends MouseAdapter {
   final DynamicListComponent component;

   DynamicListClickHideListener(DynamicListComponent component) {
      this.component = component;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      DynamicListComponent.setSearchModeOf(this.component, false);
   }
}
