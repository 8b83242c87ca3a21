/*
 * Handles clicks on the all-tabs toggle button. Selecting it turns the button red and activates,
 * for each tab category that has an OSA portfolio, the matching regular portfolio found in the
 * portfolio registry. Deselecting it turns the button green and calls resubscribeRegular on every
 * subscription model of the owner portfolio's OSA manager.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

class OsaAllTabsListener implements ActionListener
{
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// getAllTabsButton sets this field before it attaches this listener, so the field is
		// non-null whenever a click arrives.
		JToggleButton allTabsButton = OsaPanel.getAllTabsButtonFor(owner);
		if(allTabsButton.isSelected())
		{
			allTabsButton.setBackground(RiskNavConstants.alertRedColor);
			for(TabCategory tabCategory : TabCategory.values())
			{
				OsaPortfolio osaPortfolio = OsaPanel.getPortfolioFor(owner).getOsaManager().getOsaPortfolio(tabCategory);
				if(osaPortfolio != null)
					activateOsaPortfolio(osaPortfolio.getPortfolioName(OsaType.Regular));
			}
		}
		else
		{
			allTabsButton.setBackground(RiskNavConstants.greenColor);
			for(OsaSubscriptionModel osaSubscriptionModel : OsaPanel.getPortfolioFor(owner).getOsaManager().getSubscriptionModels())
				osaSubscriptionModel.resubscribeRegular();

		}
	}

	private void activateOsaPortfolio(String poPortfolioName)
	{
		try 
		{
			if (poPortfolioName != null)
			{
				// The registry name is the regular OSA portfolio name followed by the owner
				// portfolio's name suffix.
				Portfolio pf = Messages.getPortfolioRegistry().findPortfolio(poPortfolioName + OsaPanel.getPortfolioFor(owner).getNameSuffix(), false);
				if(null == pf)
				{
					// A missing portfolio only logs a warning, and the loop in actionPerformed
					// goes on with the remaining categories.
					LogWriter.Warn(this, "Missing OSA pf!");
					return;
				}
				pf.getSettings().setActive(true);
			}}
		catch(UserMessageException e)
		{
			LogWriter.Warn(this, "Missing OSA pf!");				
		}
	}
	
	final OsaPanel owner;
	
	OsaAllTabsListener(OsaPanel owner)
	{
		this.owner = owner;
	}	
}
