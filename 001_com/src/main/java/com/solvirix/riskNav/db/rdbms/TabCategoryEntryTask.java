/*
 * Runnable that records a closed position for one risk entry through the owner's handler for the
 * given tab category.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class TabCategoryEntryTask implements Runnable {

   final TabCategory category;
   final BasicRiskEntry entry;
   final RiskUpdater owner;

   TabCategoryEntryTask(RiskUpdater owner, TabCategory category, BasicRiskEntry entry) {
      this.owner = owner;
      this.category = category;
      this.entry = entry;
   }

   @Override
   public void run() {
      boolean skipChecks = RiskDatabase.isSkipChecks();
      // The handler is looked up by category when the task runs; a category with no entry in the
      // map yields null.
      RiskTableStatements handler = RiskUpdater.getHandlers(owner).get(category);
      if (skipChecks || (handler != null)) {
         handler.updateClosedPosition(entry);
      }
   }
}
