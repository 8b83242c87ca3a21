/*
 * Window listener that keeps a ConfigManager, taken from the observer's settings, while the window
 * is opened or active, and drops it on deactivation. Subclasses override the three on* hooks,
 * since the window methods are final.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.RiskNavHost;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DelegatingWindowAdapter extends WindowAdapter
{
   private ConfigManager delegate;

   protected ConfigManager getDelegate()
   {
      // When nothing is cached, a new delegate is built on each call and not stored; it is null
      // when Messages has no observer.
      return delegate == null ? createDelegate() : delegate;
   }


   private void ensureDelegate()
   {
      if (delegate == null)
      {
         delegate = createDelegate();
      }
   }


   private ConfigManager createDelegate()
   {
      RiskNavHost  observer = Messages.getObserver();

      return observer == null ? null : observer.getSettings();
   }


   @Override
   public final void windowActivated(WindowEvent e)
   {
      // The hook runs in finally, so subclasses still get the event even if fetching the delegate
      // throws.
      try
      {
         ensureDelegate();
      }
      finally
      {
         onActivated(e);
      }
   }


   @Override
   public final void windowOpened(WindowEvent e)
   {
      try
      {
         ensureDelegate();
      }
      finally
      {
         onOpened(e);
      }
   }


   @Override
   public final void windowDeactivated(WindowEvent e)
   {
      try
      {
         onDeactivated(e);
      }
      finally
      {
         // Cleared only after the hook, so onDeactivated can still use the delegate; the next
         // activation or opening fetches it again.
         delegate = null;
      }
   }


   public void onOpened(WindowEvent e)
   {
      // do nothing
   }


   public void onActivated(WindowEvent e)
   {
      // do nothing
   }


   public void onDeactivated(WindowEvent e)
   {
      // do nothing
   }
}
