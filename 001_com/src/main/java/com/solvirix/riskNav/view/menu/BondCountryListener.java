/*
 * Handles a bond-country menu choice. It resolves the owning context through a weak reference,
 * turns the clicked component's name into a BondCountry constant and applies it to the schema. It
 * then forces a full cache refresh, reloads the OLAP model and stores the choice in the
 * subscription settings. If the context has been collected, the click does nothing.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.RiskCacheManager;
import com.solvirix.riskNav.mondrian.SchemaProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;

final class BondCountryListener implements ActionListener
{

    BondCountryListener(WeakReference weakreference)
    {
        this.frameRef = weakreference;
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        RiskNavContext riskNavContext = (RiskNavContext)frameRef.get();
        if(riskNavContext == null)
        {
            return;
        } else
        {
            JComponent pivot = (JComponent)event.getSource();
            // The source component's name must equal a BondCountry constant name exactly, or
            // valueOf throws IllegalArgumentException.
            SchemaProcessor.BondCountry bondCountry = SchemaProcessor.BondCountry.valueOf(pivot.getName() );
            SchemaProcessor.setBondCountry(riskNavContext.getQuickDatabase().getSchema() , bondCountry);
            
            //On Bond Country change , update the caches.
            RiskCacheManager.getInstance().forceFullRefresh(riskNavContext.getQuickDatabase());
            
            // The reload runs after the schema change and the cache refresh, and the setting is
            // saved last.
            riskNavContext.getOlapModel().reload();
            
            riskNavContext.getQuickDatabase().getSubscriptions().getSettings().setBondCountry(bondCountry);
        }
    }

    final WeakReference frameRef;
}
