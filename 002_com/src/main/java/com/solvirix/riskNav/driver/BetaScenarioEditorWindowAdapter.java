/*
 * Window listener for the beta scenario editor frame. On open it registers the panel for font
 * changes and focuses it, on close it unregisters the panel and cleans it up, and on deactivation
 * it saves all configuration.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.SessionWindowListener;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.WindowEvent;

class BetaScenarioEditorWindowAdapter extends SessionWindowListener
{
	BetaScenarioEditorWindowAdapter(ManualBetaPanelFrameCustomizer o){super();owner=o;}
	final ManualBetaPanelFrameCustomizer owner;

	@Override
	public void onOpened(WindowEvent e)
	{
		MenuItemFactory.getInstance().addFontChangeListener(owner.manualBetaPanel);
		// Triggers the panel's font handling once on open, passing no event.
		owner.manualBetaPanel.onFontChanged(null);		
		owner.manualBetaPanel.getFocusComponent().requestFocusInWindow();
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
		MenuItemFactory.getInstance().removeFontChangeListener(owner.manualBetaPanel);
		owner.manualBetaPanel.cleanup();
	}

	@Override
	public void onDeactivated(WindowEvent e)
	{		
		// Logs a warning and returns without saving when there is no configuration
		// manager. Otherwise all configuration is saved on deactivation.
		ConfigManager configManager=this.getSession();		
		RiskNavConstants[] constants = RiskContractSource.getConstants();
		// This check ignores constants, so a missing manager always logs a warning and skips
		// saving.
		if(configManager==null)
		{
			LogWriter.Warn(this, "Cannot scrape config for beta scenario editor because cannot access configuration manager");
			return;
		}
		configManager.saveAll();
		if(constants!=null)
		{
			return;
		}
		// Reached only when a manager exists and constants is null, so this warning follows a
		// completed saveAll.
		LogWriter.Warn(this, "Cannot scrape config for beta scenario editor because cannot access configuration manager");
	}
}
