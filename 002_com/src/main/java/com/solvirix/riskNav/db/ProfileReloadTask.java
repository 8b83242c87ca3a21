/*
 * Loads or reloads the given keys in the scenario risk updater, then checks the OLAP model's
 * report. When that report is a Profile with a slicer, it schedules a ProfileReloadFollowUp after
 * the portfolio's delay. The follow-up reads model, listener, owner and portfolio from this task's
 * fields.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.ScenarioRiskUpdater;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.Messages;

import java.util.Set;

/**
 * Profile variant of the reload task.
 */
class ProfileReloadTask implements Runnable {
   final RiskSubscriptionController owner;
   final boolean                    reload;
   final ScenarioRiskUpdater store;
   final Set                        keys;
   final OlapModel              model;
   final RiskCacheManager  listener;
   final RiskNavContext     portfolio;

   ProfileReloadTask(RiskSubscriptionController owner, boolean reload, ScenarioRiskUpdater scenarioUpdater, Set keys, OlapModel model, RiskCacheManager listener, RiskNavContext portfolio) {
      this.owner = owner;
      this.reload = reload;
      this.store = scenarioUpdater;
      this.keys = keys;
      this.model = model;
      this.listener = listener;
      this.portfolio = portfolio;
   }

   @Override
   public void run() {
      int[] u = Portfolio.sentinel();
      // With the sentinel set, reload=true loads the keys and reload=false reloads them; without
      // the sentinel, the keys are reloaded either way.
      if (u != null) {
         if (reload) {
            store.loadKeys(keys);
            if (u == null) {
               store.reloadKeys(keys);
            }
         } else {
            store.reloadKeys(keys);
         }
      } else {
         store.reloadKeys(keys);
      }

      Report report = model.getReport();
      boolean doit = report instanceof Profile;
      // With the sentinel set, a report that is not a Profile ends the task, and a Profile without
      // a slicer skips the follow-up. Without the sentinel, any Profile schedules it.
      if (u != null) {
         if (!doit) {
            return;
         }
         doit = ((Profile) report).hasSlicer();
      }
      if (doit) {
         // Deferred by portfolio.getDelay() through Messages.scheduleOnce, so the refreshes run
         // after the key load.
         Messages.scheduleOnce(new ProfileReloadFollowUp(this), portfolio.getDelay());
      }
   }
}
