/*
 * Runnable that pushes a currency change to every RiskTableStatements handler of the owner,
 * refreshing the conversion for the currency's string form under the key and then the total
 * converted delta, before passing a non-null callback to Messages.runAfter.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.util.Messages;

class CurrencyChangeTask implements Runnable {

   final Currency currency;
   final String key;
   final Runnable callback;
   final long timeout;
   final RiskUpdater owner;

   CurrencyChangeTask(RiskUpdater owner, Currency currency, String key, Runnable callback, long timeout) {
      this.owner = owner;
      this.currency = currency;
      this.key = key;
      this.callback = callback;
      this.timeout = timeout;
   }

   @Override
   public void run() {
      boolean isChecking = RiskDatabase.isChecking();
      for (RiskTableStatements rts : RiskUpdater.getHandlers(owner).values()) {
         rts.updateCurrencyConversion(currency.toString(), key);
         rts.updateTotalConvDelta(key);
      }
      // A null callback means nothing is passed on once the handlers are updated.
      if (callback != null) {
         Messages.runAfter(callback, timeout);
      }
   }
}
