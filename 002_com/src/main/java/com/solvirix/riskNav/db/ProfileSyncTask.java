/*
 * Sets the context busy when the OLAP profile has a slicer and the equity tab exists and is
 * enabled. It never clears the busy flag.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.model.olap.Profile;

class ProfileSyncTask implements Runnable
{
    final Portfolio owner;

    ProfileSyncTask( Portfolio _owner )
    {
        owner = _owner;
    }

    @Override
    public void run()
    {
        // Without a context or OLAP model it returns, leaving the busy state unchanged.
        if( owner.getContext() == null || owner.getContext().getOlapModel() == null )
            return;

        Profile profile = owner.getContext().getOlapModel().getProfile();
        // Read before the profile check, so getCategoryTabs() must be non-null even when the
        // profile is null.
        ContractCacheEquity cache = owner.getCategoryTabs().getEquityTab();
        if( profile == null )
            return;

        if( profile.hasSlicer() && cache != null && cache.isEnabled() )
            owner.getContext().setBusy( true );
    }
}
