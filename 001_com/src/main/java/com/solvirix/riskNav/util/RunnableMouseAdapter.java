/*
 * Mouse listener that runs the given Runnable on every click, on the event dispatch thread,
 * whatever the button or click count.
 */
package com.solvirix.riskNav.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RunnableMouseAdapter extends MouseAdapter
{
   final Runnable  runnable;
   RunnableMouseAdapter(Runnable runnable)
   {
      this.runnable = runnable;
   }


   @Override
   public void mouseClicked(MouseEvent e)
   {
      runnable.run();
   }
}
