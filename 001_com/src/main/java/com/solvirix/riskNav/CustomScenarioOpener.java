/*
 * Reopens the custom scenario editor on the frame when its settings say one was open. It flags the
 * stored scenario for the current tab category as open and shows the OsaPanel of the OLAP model's
 * component factory.
 */
package com.solvirix.riskNav;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.RiskNavConstants;

/**
 * Task that opens a persisted custom scenario
 */
class CustomScenarioOpener implements Runnable
{

  final RiskNavFrame owner;

  CustomScenarioOpener(RiskNavFrame aOwner)
  {
    owner = aOwner;
  }

  @Override
  public void run()
  {
    // Does nothing unless the persisted settings flag the custom scenario as open.
    if (owner.getSettings().isCustomScenarioOpen())
    {
      if (owner.getMenu() != null)
      {
        LogWriter.Info(this, new Object[]{"Switching on custom editor based on persisted config data"});
        owner.getMenu().switchOnCustomEditor();
        TabModel tradeModel = owner.getTabModel();
        if (tradeModel != null)
        {
          RiskNavConstants.TabCategory tabCategory = tradeModel.getTabCategory();
          // Marks the stored scenario for this tab category as open too; if no scenario is found,
          // there is nothing to mark.
          OsaPortfolio persistedScenario = owner.getQuickDatabase().getScenarioStore().findScenario(tabCategory);
          if (persistedScenario != null)
          {
            persistedScenario.getScenarioSettings().setCustomScenarioOpen(true);
          }
        }
        OlapModel olapModel = owner.getOlapModel();
        if (olapModel != null)
        {
          olapModel.getComponentFactory().getOsaPanel().setVisible(true);
        }
        return;
      }
      // Reached only when the menu bar is null, since the branch above always returns.
      LogWriter.Warn(this, new Object[]{"Custom scenario should be opened, but risknav menu bar is missing!"});
    }
  }
}
