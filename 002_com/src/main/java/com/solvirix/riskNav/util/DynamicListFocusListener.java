/*
 * Leaves search mode on the DynamicListComponent as soon as the listened component loses keyboard
 * focus, whichever component gains it.
 */
package com.solvirix.riskNav.util;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DynamicListFocusListener extends FocusAdapter {
   final DynamicListComponent component;

   DynamicListFocusListener(DynamicListComponent component) {
      this.component = component;
   }

   @Override
   public void focusLost(FocusEvent event) {
      DynamicListComponent.setSearchModeOf(this.component, false);
   }
}
