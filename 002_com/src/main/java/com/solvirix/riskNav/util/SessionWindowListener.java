/*
 * Base window listener that caches the host's ConfigManager while its window is active: opening or
 * activation fetches it, and deactivation drops it. The window callbacks are final, so subclasses
 * hook in through onOpened, onActivated and onDeactivated, which run around that bookkeeping.
 */
package com.solvirix.riskNav.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.solvirix.riskNav.RiskNavHost;

public class SessionWindowListener extends WindowAdapter {
   private ConfigManager session;

   /**
    * Returns the cached session or, if none is cached, fetches one from the host without storing
    * it; the result is null when no host is available.
    */
   protected ConfigManager getSession() {
      int[] flags = Messages.flags();
      ConfigManager ret = this.session;
      if (flags == null && ret == null) {
         ret = this.createSession();
      }

      return ret;
   }

   private void initSession() {
      int[] flags = Messages.flags();
      if (flags == null && this.session != null) {
         return;
      }
      this.session = this.createSession();

   }

   private ConfigManager createSession() {
      int[] flags = Messages.flags();
      RiskNavHost host = Messages.getHost();
      if (flags == null && host == null) {
         return null;
      }

      return host.getSettings();
   }

   @Override
   public final void windowActivated(WindowEvent event) {
      // The finally block runs onActivated even if fetching the session throws.
      try {
         this.initSession();
      } finally {
         this.onActivated(event);
      }

   }

   @Override
   public final void windowOpened(WindowEvent event) {
      try {
         this.initSession();
      } finally {
         this.onOpened(event);
      }

   }

   @Override
   public final void windowDeactivated(WindowEvent event) {
      try {
         this.onDeactivated(event);
      } finally {
         // Cleared only after onDeactivated, so the hook can still use the session.
         this.session = null;
      }

   }

   public void onOpened(WindowEvent event) {
   }

   public void onActivated(WindowEvent event) {
   }

   public void onDeactivated(WindowEvent event) {
   }
}
