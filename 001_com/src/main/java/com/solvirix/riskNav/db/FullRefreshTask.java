/*
 * Queues a full cache refresh of the owner's portfolio when the mode flag is zero or the owner is
 * active.
 */
package com.solvirix.riskNav.db;

class FullRefreshTask implements Runnable
{
    private final AxTabOwner model;
    
    FullRefreshTask( AxTabOwner m ) 
    {
        this.model = m;
    }
    
    public void run() {
        if( Portfolio.modeFlag() == 0 || model.isActive()) {
            model.cacheManager.requestFullCacheRefresh( model.getPortfolio());
        }
    }
}
