/*
 * Switches the view to the equity risk matrix. It first selects the realtime scenario on the
 * equity drill-through helper when one exists, then fetches or creates the active portfolio's
 * report and lays out the context's components again.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Portfolio;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.ScenarioDrillThrough;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportActionListener implements ActionListener
{
  final OlapModel model;
  final ScenarioPanel owner;
  ReportActionListener(ScenarioPanel _owner, OlapModel _model)
  {
    owner = _owner; model = _model;
  }
   @Override
   public void actionPerformed(ActionEvent e)
   {
      RiskNavConstants[] constants = MenuItemFactory.checkState();
      // The equity helper can be null, and then the current scenario is left as it is.
      ScenarioDrillThrough helper = model.getSelectionHelper().getEquityHelper();
      if (helper != null)
      {
         helper.selectRealtimeScenario();
      }
      Report report = Portfolio.getOrCreate(model.getContext().getActivePortfolioName(), model)
            .getReport(TabCategory.Equity, ReportId.RISK_MATRIX);
      if (constants != null)
      {
         // A missing report leaves the model's current report in place, but the components are
         // still laid out again.
         if (report != null)
         {
            model.setReport(report);
         }
         model.getRiskNavContext().layoutComponents();
      }
   }
}
