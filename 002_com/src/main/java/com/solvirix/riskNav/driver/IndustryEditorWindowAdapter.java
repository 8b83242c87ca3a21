/*
 * Window listener for the industry editor frame. On open it registers the industry view for font
 * changes and triggers font handling once, on close it unregisters the view, and on deactivation
 * it stops editing and saves all configuration.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.SessionWindowListener;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.WindowEvent;

class IndustryEditorWindowAdapter extends SessionWindowListener 
{


	IndustryEditorWindowAdapter(IndustryFrameCustomizer owner)
	{
		super();
		this.owner = owner;
	}

	final IndustryFrameCustomizer owner;

	@Override
	public void onDeactivated(WindowEvent e)
	{
		// Runs before the constants and manager checks, so editing stops even when no save
		// follows.
		owner.industryView.stopEditing();
		RiskNavConstants[] constants = RiskContractSource.getConstants();
		ConfigManager configManager=this.getSession();
		if(constants!=null && configManager==null)
		{
			LogWriter.Warn(this, "Cannot scrape config for industry editor because cannot access configuration manager");
			return;
		}
		if(configManager!=null) configManager.saveAll();
		if(constants!=null)
		{
			return;
		}
		// Reached only when constants is null, so this warning also follows a saveAll whenever a
		// manager exists.
		LogWriter.Warn(this, "Cannot scrape config for industry editor because cannot access configuration manager");
	}

	@Override
	public void onOpened(WindowEvent e)
	{
		MenuItemFactory.getInstance().addFontChangeListener(owner.industryView);
		owner.industryView.onFontChanged(null);
	}


	@Override
	public void windowClosed(WindowEvent e)
	{
		MenuItemFactory.getInstance().removeFontChangeListener(owner.industryView);
	}
}
