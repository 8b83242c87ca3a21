/*
 * Keeps at most one frame open: installing a new frame disposes the one it replaces, and close
 * installs null so the current frame is disposed and none remains.
 */
package com.solvirix.riskNav.util;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;

public class FrameHolder {
   private final AtomicReference<JFrame> frameRef = new AtomicReference((Object)null);

   public void replaceFrame(JFrame frame) {
      if (frame != null) {
         frame.addWindowListener(new WindowCloseListener(this, frame));
      }

      // getAndSet swaps atomically, so with concurrent callers each displaced frame is disposed by
      // exactly one caller.
      JFrame oldFrame = this.frameRef.getAndSet(frame);
      if (oldFrame != null) {
         oldFrame.dispose();
      }

   }

   public void close() {
      this.replaceFrame((JFrame)null);
   }

   // Accessor for the window listener.
   static AtomicReference getFrameRef(FrameHolder holder) {
      return holder.frameRef;
   }
}
