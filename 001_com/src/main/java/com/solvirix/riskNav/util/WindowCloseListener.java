/*
 * When the frame closes, clears the holder's reference only if it still points to this frame, so a
 * newer frame stored since is kept. The listener then unregisters itself.
 */
package com.solvirix.riskNav.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class WindowCloseListener extends WindowAdapter
{
   final FrameHolder owner;
   final JFrame      frame;

   /** Constructor. */
   WindowCloseListener(FrameHolder frameHolder, JFrame frame)
   {
      this.owner = frameHolder;
      this.frame = frame;
   }


   @Override
   public void windowClosed(WindowEvent e)
   {
      FrameHolder.getFrameRef(owner).compareAndSet(frame, null);
      frame.removeWindowListener(this);
   }
}
