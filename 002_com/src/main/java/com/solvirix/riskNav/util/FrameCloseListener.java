/*
 * Clears a FrameHolder's frame reference when its frame closes, then detaches itself from that
 * frame.
 */
package com.solvirix.riskNav.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class FrameCloseListener extends WindowAdapter {
   final JFrame frame;
   final FrameHolder registry;

   FrameCloseListener(FrameHolder registry, JFrame frame) {
      this.registry = registry;
      this.frame = frame;
   }

   @Override
   public void windowClosed(WindowEvent event) {
      // compareAndSet clears the reference only while it still holds this frame, so a different
      // frame stored there later is kept.
      FrameHolder.getFrameRef(this.registry).compareAndSet(this.frame, null);
      this.frame.removeWindowListener(this);
   }
}
