/*
 * Pushes the controller's confidence setting into the what-if portfolio analysis as an ordinal
 * index. Before that, when the controller's settings are enabled, it refreshes the report menu and
 * marks the controller running. Nothing happens when the owning context is null.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.view.menu.ReportMenu2;

import riskenv.ia.PortfolioAnalysisIf;

class ConfidenceIndexUpdater implements Runnable {
   final RiskSubscriptionController owner;

   ConfidenceIndexUpdater(RiskSubscriptionController owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      int[] U = Portfolio.sentinel();
      // The context is resolved when the task runs, not when it is created, so it reflects the
      // owner's state at that moment.
      RiskNavContext portfolio = RiskSubscriptionController.ownerOf(owner).getContext();
      if (portfolio != null) {
         RiskNavContext context = portfolio;
         if (RiskSubscriptionController.settingsOf(owner).isEnabled()) {
            context = portfolio;
            if (U != null) {
               ReportMenu2 menu = context.getMenu();
               if(menu != null) {
                  menu.refreshItems();
                  // Reached only when a menu exists; without a menu the running state is left as
                  // it was.
                  owner.setRunning(true, false);
               }
               context = portfolio;
            }
         }

         PortfolioAnalysisIf analysis = context.getWhatIfPortfolioAnalysis();
         PortfolioAnalysisIf analysisCopy = analysis;
         if (U != null) {
            // With the sentinel set, a missing what-if analysis ends the task quietly.
            if (analysisCopy == null) {
               return;
            }
            analysisCopy = analysis;
         }
         // The enum's ordinal is the value passed, so reordering the confidence constants changes
         // the index the analysis receives.
         analysisCopy.setConfidenceIndex(RiskSubscriptionController.confidenceOf(owner).ordinal());
      }
   }
}
