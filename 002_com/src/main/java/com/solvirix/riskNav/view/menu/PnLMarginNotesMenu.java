/*
 * A RiskMeasureMenu, built with a list of derivative measures rather than a flag, that is visible
 * only while the report's tab category is PnL or MarginNotes; RiskMeasureMenu2 uses it for the
 * portfolio analysis columns.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;

final class PnLMarginNotesMenu extends RiskMeasureMenu {

   PnLMarginNotesMenu(ReportView context, String label, Iterable<RiskMeasure> toplevelMeasures,  List<RiskMeasure> derivativeMeasures) {
      super(context, label, toplevelMeasures, derivativeMeasures);
   }

   /**
    * Only visible on the PnL and margin notes tabs.
    * 
    * {@inheritDoc}
    */
   @Override
   protected void updateVisibility(final Report _report) {
      int[] _mtr = AbstractReportMenu.getFlags();
      if (_mtr == null && _report == null) { setVisible(false); return; }
      // Visibility is worked out again on each call, so switching to any other tab hides the menu
      // again.
      setVisible(_report.getTabCategory() == RiskNavConstants.TabCategory.PnL ||  _report.getTabCategory() == RiskNavConstants.TabCategory.MarginNotes);
   }
}
