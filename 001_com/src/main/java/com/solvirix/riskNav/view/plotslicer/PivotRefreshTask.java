/*
 * Runnable that SlicerController.scheduleRefresh schedules; it refreshes the pivot table of the
 * controller's current portfolio context and does nothing when the context or the table is
 * missing.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.db.Portfolio;

class PivotRefreshTask implements Runnable {
   final SlicerController owner;

   PivotRefreshTask(SlicerController owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      Portfolio context = SlicerController.dbOf(owner).getContext();
      if (context == null)
         return;
      PivotTable tab = context.getPivotTable();
      if (tab == null)
         return;

      tab.refresh();
   }
}
