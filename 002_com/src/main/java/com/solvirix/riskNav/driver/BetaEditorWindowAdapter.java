/*
 * Window listener for the manual beta editor frame. On open it registers the view for font changes
 * and focuses it, on close it unregisters the view and cleans it up, and on deactivation it saves
 * all configuration.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.SessionWindowListener;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.WindowEvent;

class BetaEditorWindowAdapter extends SessionWindowListener
{
	BetaEditorWindowAdapter(ManualBetaFrameCustomizer o){super();owner=o;}
	final ManualBetaFrameCustomizer owner;

	@Override
	public void onOpened(WindowEvent e)
	{
		MenuItemFactory.getInstance().addFontChangeListener(owner.manualBetaView);
		// Triggers the view's font handling once on open, passing no event.
		owner.manualBetaView.onFontChanged(null);		
		owner.manualBetaView.getFocusComponent().requestFocusInWindow();
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
		MenuItemFactory.getInstance().removeFontChangeListener(owner.manualBetaView);
		owner.manualBetaView.cleanup();
	}

	@Override
	public void onDeactivated(WindowEvent e)
	{
		// Logs a warning and returns without saving when there are constants but no configuration
		// manager. Otherwise all configuration is saved when the manager is available.
		RiskNavConstants[] constants = RiskContractSource.getConstants();
		ConfigManager configManager=this.getSession();
		if(constants!=null && configManager==null)
		{
			LogWriter.Warn(this, "Cannot scrape config for manual beta editor because cannot access configuration manager");
			return;
		}
		if(configManager!=null) configManager.saveAll();
		if(constants!=null)
		{
			return;
		}
		// Reached only when constants is null, so this warning also follows a completed saveAll
		// whenever a manager exists.
		LogWriter.Warn(this, "Cannot scrape config for manual beta editor because cannot access configuration manager");
	}
}
