/*
 * Logs the close of a dialog for the given pf and runs a callback once, whether the window reports
 * closing, closed, or both in turn.
 */
package com.solvirix.riskNav.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;

final class DialogCloseListener extends WindowAdapter {
   /**
    * Set by the first close event; later events see true and skip the callback.
    */
   private final AtomicBoolean closed = new AtomicBoolean(false);
   final JFrame frame;
   final String pf;
   final Runnable callback;

   DialogCloseListener(JFrame frame, String pf, Runnable callback) {
      this.frame = frame;
      this.pf = pf;
      this.callback = callback;
   }

   @Override
   public void windowClosed(WindowEvent event) {
      Messages.log(this.frame, new Object[]{"'Closing' dialog closing for pf " + this.pf + ". Invoked in 'Window Closed'. Running end-of-closing callback."});
      this.runCallbackOnce();
   }

   @Override
   public void windowClosing(WindowEvent event) {
      Messages.log(this.frame, new Object[]{"'Closing' dialog closing for pf " + this.pf + ". Invoked in 'Window Closing'. Running end-of-closing callback."});
      this.runCallbackOnce();
   }

   private void runCallbackOnce() {
      int[] flags = Messages.flags();
      // getAndSet reads and sets the flag atomically. So when windowClosing is followed by
      // windowClosed, only the first call runs the callback.
      if (this.closed.getAndSet(true)) {
         return;
      }
      this.callback.run();

   }
}
