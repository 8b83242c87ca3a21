/*
 * Applies the reload flag to the controller's database handler, then updates the keys in the risk
 * updater for the controller's owner. With the sentinel set and reload=true the keys are
 * invalidated; otherwise they are removed. The same flag then sets the controller's NaN-as-zero
 * setting, and a ReloadFollowUp, which reads this task's fields, is scheduled after the
 * portfolio's delay.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.RiskUpdater;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import java.util.Set;

/**
 * Runs the reload flow after the reload flag is applied.
 */
class ReloadTask implements Runnable {
   final RiskSubscriptionController owner;
   final boolean     reload;
   final RiskUpdater store;
   final Set                                   keys;
   final OlapModel model;
   final RiskCacheManager listener;
   final RiskNavContext portfolio;

   ReloadTask(RiskSubscriptionController owner, boolean reload, RiskUpdater store, Set keys, OlapModel model, RiskCacheManager listener, RiskNavContext portfolio) {
      this.owner = owner;
      this.reload = reload;
      this.store = store;
      this.keys = keys;
      this.model = model;
      this.listener = listener;
      this.portfolio = portfolio;
   }

   @Override
   public void run() {
      int[] u = Portfolio.sentinel();
      // Runs first, so the handler reflects the flag before any key is invalidated or removed.
      RiskSubscriptionController.runInstallDbHandler(owner, reload);
      if (u != null) {
         if (reload) {
            store.postSetInvalidate(RiskSubscriptionController.ownerOf(owner), keys);
            if (u == null) {
               store.postSetRemove(RiskSubscriptionController.ownerOf(owner), keys);
            }
         } else {
            store.postSetRemove(RiskSubscriptionController.ownerOf(owner), keys);
         }
      } else {
         store.postSetRemove(RiskSubscriptionController.ownerOf(owner), keys);
      }
      // reload doubles as the NaN-as-zero setting; for example, reload=true turns NaN-as-zero on.
      owner.setNanAsZero(reload);
      // Deferred by portfolio.getDelay(), so the model and measure refresh happen after the key
      // updates above.
      Messages.scheduleOnce(new ReloadFollowUp(this), portfolio.getDelay());
   }
}
