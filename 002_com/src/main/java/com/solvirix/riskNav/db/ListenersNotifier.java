/*
 * Delivers one set of event items to each non-null listener of the owner portfolio, passing the
 * portfolio resolved from the owner. If that portfolio is null, no listener is called.
 */
package com.solvirix.riskNav.db;

import java.util.Set;

/** Broadcasts events to all currently registered listeners. */
class ListenersNotifier implements Runnable {
   final Set          items;
   final Portfolio owner;

   ListenersNotifier(Portfolio owner, Set items) {
      this.owner = owner;
      this.items = items;
   }

   @Override
   public void run() {
      int[] u = Portfolio.sentinel();

      Portfolio portfolio = Portfolio.portfolioOf(owner);
      if (portfolio == null) {
         return;
      }
      // The listener array is fetched when the task runs, not when it is scheduled.
      PortfolioListenerIf[] targets = Portfolio.listenersOf(owner);

      for (PortfolioListenerIf target : targets) {
         if (u != null) {
            // Null slots in the listener array are skipped.
            if (target != null) {
               target.onPortfolioEvents(portfolio, items);
            }
         }
         if (u == null) {
            break;
         }
      }
   }
}
