/*
 * Runs the given Runnable on every mouse click of the component it is attached to.
 */
package com.solvirix.riskNav.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RunOnClickListener extends MouseAdapter {
   final Runnable runnable;

   RunOnClickListener(Runnable r) {
      this.runnable = r;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      this.runnable.run();
   }
}
