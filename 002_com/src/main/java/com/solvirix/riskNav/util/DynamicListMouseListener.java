/*
 * Makes the DynamicListComponent's list follow the pointer by selecting the row under it on each
 * move, and triggers the component's selection on a click.
 */
package com.solvirix.riskNav.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DynamicListMouseListener extends MouseAdapter {
   final DynamicListComponent component;

   DynamicListMouseListener(DynamicListComponent component) {
      this.component = component;
   }

   @Override
   public void mouseMoved(MouseEvent event) {
      int[] flags = Messages.flags();
      int index = DynamicListComponent.getList(this.component).locationToIndex(event.getPoint());
      int selected = index;
      if (flags == null) {
         // locationToIndex gives -1 for an empty list; in that case the selection is left alone.
         if (index < 0) {
            return;
         }
         selected = DynamicListComponent.getList(this.component).getSelectedIndex();
      }
      // Selection is set only when the hovered row differs, so moving within one row does not
      // reselect it on every move event.
      if (selected != index) {
         DynamicListComponent.getList(this.component).setSelectedIndex(index);
      }

   }

   @Override
   public void mouseClicked(MouseEvent event) {
      DynamicListComponent.triggerSelection(this.component);
   }
}
