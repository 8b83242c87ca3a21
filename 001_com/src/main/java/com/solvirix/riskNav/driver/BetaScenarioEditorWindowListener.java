/*
 * Ties the manual beta panel to MenuItemFactory font updates for the life of its window. On open,
 * it registers the panel and applies the current font. On close, it unregisters the panel and
 * saves the panel's changes. Each time the window is deactivated, it saves the delegate
 * configuration when one is present; the constants read from RiskContractSource only decide which
 * warnings get logged.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.DelegatingWindowAdapter;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.WindowEvent;

class BetaScenarioEditorWindowListener extends DelegatingWindowAdapter
{
    final ManualBetaPanelFrameCustomizer parent;
    
    BetaScenarioEditorWindowListener(ManualBetaPanelFrameCustomizer customizer)
    {
        parent = customizer;
    }

    @Override
    public void onOpened(WindowEvent e)
    {
        MenuItemFactory.getInstance().addFontListener(parent.manualBetaPanel);
        // Calling onFontChanged with null right after registering brings the panel to the current
        // font without waiting for a change event.
        parent.manualBetaPanel.onFontChanged(null);
    }
    
    @Override
    public void windowClosed(WindowEvent e)
    {
        MenuItemFactory.getInstance().removeFontListener(parent.manualBetaPanel);
        parent.manualBetaPanel.saveChanges();
    }

    @Override
    public void onDeactivated(WindowEvent e)
    {
        final RiskNavConstants[] constants = RiskContractSource.getConstants();
        final ConfigManager config = getDelegate();
        
        // Returns early only when both the constants and the config manager are null.
        if (constants == null) {
        	if(config == null) {
        		LogWriter.Warn(this, "Cannot scrape config for beta scenario editor because cannot access configuration manager");
        		return;
        	}
        }
        	
        if (config != null) {
        	config.save();
        }
        
        if (constants != null) {
        	LogWriter.Warn(this, "Cannot scrape config for beta scenario editor because cannot access configuration manager");
        }
    }
}
