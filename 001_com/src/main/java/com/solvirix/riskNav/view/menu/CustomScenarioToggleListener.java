/*
 * Saves the custom-scenario item's state as a flag. It then either opens the custom scenario for
 * the portfolio of the selected tab category, or closes it on all OSA portfolios.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class CustomScenarioToggleListener implements ActionListener {
  final ReportMenu2 menu;

  CustomScenarioToggleListener(ReportMenu2 menu) {
    this.menu = menu;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    boolean selected = ReportMenu2.getCustomScenarioItem(menu).isSelected();
    
    // save new state
    Messages.saveFlag("RN.CustomScenario.General", selected);
    
    // Turning on affects only one portfolio, while turning off clears every portfolio, so no
    // portfolio stays open after the item is unchecked.
    if (selected) {
      // set flag for THIS OSA portfolio
      TabCategory category = ReportMenu2.getContext(menu).getTabModel().getSelectedCategory();
      OsaPortfolio osaPortfolio = ReportMenu2.getContext(menu).getQuickDatabase().getOsaSet().getOsaFor(category);
      // A category with no OSA portfolio is skipped without error.
      if (osaPortfolio != null)
    	  osaPortfolio.getOsaModel().setCustomScenarioOpen(true);
    } else  {// clear flag from ALL OSA portfolios
       for (OsaPortfolio osa : ReportMenu2.getContext(menu).getQuickDatabase().getOsaSet().getAll())
    	   if( osa != null )
    		   osa.getOsaModel().setCustomScenarioOpen(false);
    }
  }
}
