package com.solvirix.riskNav.margin;

import com.ib.jolt.gui.PopupMenuAdapter;

import javax.swing.event.PopupMenuEvent;

/** Popup menu listener that rebuilds the menu when it becomes visible */
class PopupVisibilityListener extends PopupMenuAdapter
{
    final MarginPopupMenu popup;
    
    /** Ctor */
    PopupVisibilityListener( MarginPopupMenu popup)
    {
        this.popup = popup;
    }

    // PopupMenuListener implementation

    @Override
    public void popupMenuWillBecomeVisible( PopupMenuEvent e)
    {
        // Fonts are updated before the rebuild so the items created by it pick up the current
        // font.
        popup.updateFonts();
        
        // Rebuild the menu from outer to inner.
        MarginPopupMenu.rebuildFromOuter( popup);
        
        // Run the registered refresh actions
        MarginPopupMenu.getRefreshActions( popup).forEach( a -> a.run());
    }

    @Override
    public void popupMenuWillBecomeInvisible( PopupMenuEvent e)
    {
        // The scenario submenu is emptied on hide; the next show rebuilds it.
        MarginPopupMenu.getScenarioMenu( popup).removeAll();
    }
    
}
