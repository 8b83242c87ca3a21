/*
 * A RiskMeasureMenu built by RiskMeasureMenu2.varMenu for the VaR parameter columns; it shows only
 * while the current report's tab category is VAR and is hidden when there is no report.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * VaRMenu is only visible in Var
 *
 */

final class VarMenu extends RiskMeasureMenu {
   
   VarMenu(ReportView context, String label, Iterable<RiskMeasure> toplevelMeasures,  boolean hasDerivatives) {
      super(context, label, toplevelMeasures, hasDerivatives);
   }

   /**
    * Only visible on the VaR tab.
    * 
    * {@inheritDoc}
    */
   @Override
   protected void updateVisibility(final Report _report) {
      int[] _mtr = AbstractReportMenu.getFlags();
      if (_report == null) { setVisible(false); return; }
      // This is worked out again on each visibility update, so leaving the VaR tab hides the menu
      // again.
      setVisible(_report.getTabCategory() == RiskNavConstants.TabCategory.VAR);
   }
}
