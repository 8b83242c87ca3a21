/*
 * Keeps the manual beta view registered with MenuItemFactory for font changes while its window is
 * open, and saves the view when the window closes. On deactivation, it saves the delegate
 * ConfigManager. A warning is logged when the config manager is missing or when RiskContractSource
 * returns non-null constants, so the constants value affects only logging, never whether the save
 * runs.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.DelegatingWindowAdapter;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.WindowEvent;

class ManualBetaEditorWindowListener extends DelegatingWindowAdapter
{
    final ManualBetaFrameCustomizer parent;
    
    ManualBetaEditorWindowListener(ManualBetaFrameCustomizer customizer)
    {
        parent = customizer;
    }

    @Override
    public void onOpened(WindowEvent e)
    {
        MenuItemFactory.getInstance().addFontListener(parent.manualBetaView);
        parent.manualBetaView.onFontChanged(null);
    }
    
    @Override
    public void windowClosed(WindowEvent e)
    {
        MenuItemFactory.getInstance().removeFontListener(parent.manualBetaView);
        parent.manualBetaView.save();
    }

    @Override
    public void onDeactivated(WindowEvent e)
    {
        final ConfigManager config = getDelegate();
        // This static field is shared by all editors and is written by
        // RiskNavAdapterImpl (RiskContractSource.setConstants).
        final RiskNavConstants[] constants = RiskContractSource.getConstants();
        
        // The method returns without saving whenever the config manager is null.
        if (constants == null || config == null) {
        	if(config == null) {
        		LogWriter.Warn(this, "Cannot scrape config for manual beta editor because cannot access configuration manager");
        		return;
        	}
        }
        
        config.save();
        
        // This runs after the save has already happened, so this warning does not mean the
        // configuration was left unsaved.
        if (constants != null) {
        	LogWriter.Warn(this, "Cannot scrape config for manual beta editor because cannot access configuration manager");
        }
    }
}
