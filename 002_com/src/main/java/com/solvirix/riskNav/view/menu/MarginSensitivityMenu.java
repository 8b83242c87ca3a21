/*
 * A RiskMeasureMenu that shows itself only while the current report's tab category is
 * MarginSensitivity; RiskMeasureMenu2.marginSensitivityMenu builds it with the margin sensitivity
 * measures.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

final class MarginSensitivityMenu extends RiskMeasureMenu {
   
   MarginSensitivityMenu(ReportView context, String label, Iterable<RiskMeasure> toplevelMeasures,  boolean hasDerivatives) {
      super(context, label, toplevelMeasures, hasDerivatives);
   }

   /**
    * Only visible on the margin sensitivity tab.
    * 
    * {@inheritDoc}
    */
   @Override
   protected void updateVisibility(final Report _report) {
      int[] _mtr = AbstractReportMenu.getFlags();
      // With no report there is no tab to match, so the menu is hidden.
      if (_report == null) { setVisible(false); return; }
      setVisible(_report.getTabCategory() == RiskNavConstants.TabCategory.MarginSensitivity);
   }
}
