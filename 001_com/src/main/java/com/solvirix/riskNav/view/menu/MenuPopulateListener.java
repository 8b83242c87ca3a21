/*
 * Fills a menu with the schema's bond countries each time the menu is selected. It reads the
 * context through a weak reference, so a collected context leaves the menu as it is. Deselect and
 * cancel events are ignored.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.mondrian.SchemaProcessor;

import java.lang.ref.WeakReference;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

final class MenuPopulateListener implements MenuListener
{

    MenuPopulateListener(WeakReference weakreference)
    {
        this.frameRef = weakreference;
    }
    
    @Override
    public void menuDeselected(MenuEvent event) {
    }
    
    @Override
    public void menuCanceled(MenuEvent event) {
    }
    
    @Override
    public void menuSelected(MenuEvent event)
    {
        RiskNavContext riskNavContext = (RiskNavContext)frameRef.get();
        if(riskNavContext == null)
        {
            return;
        } else
        {
            JMenu jmenu = (JMenu)event.getSource();
            // The menu is rebuilt on every opening, so its items follow the schema's current bond
            // countries.
            ReportMenu2.populateMenu(jmenu, SchemaProcessor.getBondCountries(riskNavContext.getQuickDatabase().getSchema()));
            return;
        }
    }

    final WeakReference frameRef;
}
