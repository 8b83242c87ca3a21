package com.solvirix.riskNav.driver;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.DelegatingWindowAdapter;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.WindowEvent;

/**
 * Window listener for the industry editor frame. It keeps the editor's font in step with
 * MenuItemFactory while the window is open, and saves configuration whenever the window loses focus.
 */
class IndustryEditorWindowListener extends DelegatingWindowAdapter
{
    final IndustryFrameCustomizer parent;
    
    IndustryEditorWindowListener(IndustryFrameCustomizer customizer)
    {
        parent = customizer;
    }
    
    @Override
    public void onDeactivated(WindowEvent e)
    {
        final RiskNavConstants[] constants;
    {
        constants = RiskContractSource.getConstants();    
        // This ends any edit in progress in the industry view. It runs before config.save() below,
        // so a half-finished cell edit is committed before the save.
        parent.industryView.stopEditing();
    }
        final ConfigManager config = getDelegate();
        
        // The early return happens whenever the delegate config manager is null.
        if (constants == null || config == null) {
        	if(config == null) {
        		LogWriter.Warn(this, "Cannot scrape config for industry editor because cannot access configuration manager");
        		return;
        	}
        }
        
        config.save();
        
        // A warning is logged whenever the shared constants have been set, which happens as a side
        // effect of createTheoreticalPriceSet.
        if (constants != null) {
        	LogWriter.Warn(this, "Cannot scrape config for industry editor because cannot access configuration manager");
        }
    }

    @Override
    public void onOpened(WindowEvent e)
    {
    	// The view is registered for font changes for as long as the window is open. windowClosed
    	// removes it again.
    	MenuItemFactory.getInstance().addFontListener(parent.industryView);
        // Applies the current font straight away rather than waiting for the next font change. The
        // event argument is null.
        parent.industryView.onFontChanged(null);
    }
    
    @Override
    public void windowClosed(WindowEvent e)
    {
    	MenuItemFactory.getInstance().removeFontListener(parent.industryView);
    }
}
