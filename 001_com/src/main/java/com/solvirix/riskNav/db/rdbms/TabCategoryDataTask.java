/*
 * Runnable that saves one contract entry's position through the owner's handler for the given tab
 * category.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class TabCategoryDataTask implements Runnable {

   final TabCategory category;
   final ContractEntry data;
   final RiskUpdater owner;

   TabCategoryDataTask(RiskUpdater owner, TabCategory category, ContractEntry data) {
      this.owner = owner;
      this.category = category;
      this.data = data;
   }

   @Override
   public void run() {
      boolean skipChecks = RiskDatabase.isSkipChecks();
      // The handler is looked up by category when the task runs; a category with no entry in the
      // map yields null.
      RiskTableStatements handler = RiskUpdater.getHandlers(owner).get(category);
      if (skipChecks || (handler != null)) {
         handler.savePosition(data);
      }
   }
}
