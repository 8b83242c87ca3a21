/*
 * Window listener that logs an event and runs the callback when the frame is closing or closed,
 * whichever is reported first. The AtomicBoolean keeps the callback to at most one run per
 * instance.
 */
package com.solvirix.riskNav.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;

final class WindowClosingCallback extends WindowAdapter
{
   final JFrame                frame;
   final String                title;
   final Runnable              callback;
   private final AtomicBoolean closed = new AtomicBoolean(false);

   /**
    * Constructor.
    */
   WindowClosingCallback(JFrame frame, String title, Runnable callback)
   {
      this.frame = frame;
      this.title = title;
      this.callback = callback;
   }


   @Override
   public void windowClosed(java.awt.event.WindowEvent windowevent)
   {
      String  message = "'Closing' dialog closing for pf " + title +
         ". Invoked in 'Window Closed'. Running end-of-closing callback.";
      Log.write(frame, new Object[] { message });
      runCallbackOnce();
   }


   @Override
   public void windowClosing(WindowEvent e)
   {
      String  message = "'Closing' dialog closing for pf " + title +
         ". Invoked in 'Window Closing'. Running end-of-closing callback.";
      Log.write(frame, new Object[] { message });
      runCallbackOnce();
   }


   private void runCallbackOnce()
   {
      // getAndSet flips the flag and returns its old value, so any later event sees true and
      // returns. The flag is set before the callback runs, so a callback that throws is not
      // retried.
      if (closed.getAndSet(true))
      {
         return;
      }

      callback.run();
   }
}
