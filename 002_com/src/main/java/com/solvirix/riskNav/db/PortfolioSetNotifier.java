package com.solvirix.riskNav.db;

import java.util.EnumSet;

/** Notifies a single listener about portfolio events. */
class PortfolioSetNotifier implements Runnable {
   /**
    * Snapshot of the hub, listener and categories taken when the task is built, so the callback
    * sees these values even if the hub changes before it runs.
    */
   final Portfolio     owner;
   final PortfolioListenerIf listener;
   final EnumSet          categories;

   PortfolioSetNotifier(Portfolio owner, PortfolioListenerIf listener, EnumSet categories) {
      this.owner = owner;
      this.listener = listener;
      this.categories = categories;
   }

   @Override
   public void run() {
      if (Portfolio.sentinel() != null) {
         if (listener == null) {
            return;
         }
      }
      // When the sentinel is null the listener is still checked before it is called.
      if (listener == null) {
         return;
      }
      listener.onPortfolioEvents(Portfolio.portfolioOf(owner), categories);
   }
}
