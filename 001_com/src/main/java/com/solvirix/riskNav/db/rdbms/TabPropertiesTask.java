/*
 * Runnable that updates beta for the named portfolio with the given parameters, through the
 * owner's handler for one tab category.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Map;

class TabPropertiesTask implements Runnable {

   final TabCategory category;
   final String name;
   final Map params;
   final RiskUpdater owner;

   TabPropertiesTask(RiskUpdater owner, TabCategory category, String name, Map params) {
      this.owner = owner;
      this.category = category;
      this.name = name;
      this.params = params;    }

   @Override
   public void run() {
      // Unlike NotifyAllTablesTask, which walks every handler, only the handler mapped to this
      // category is used.
      RiskTableStatements rts = RiskUpdater.getHandlers(owner).get(category);
      boolean isChecking = RiskDatabase.isChecking();
      if (!isChecking || (rts != null)) {
         rts.updateBetaForPortfolio(name, params);
      }
   }
}
