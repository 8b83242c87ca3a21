/*
 * Queues a refresh for the held contract list on the owner's portfolio when the state flag is
 * nonzero or the owner is active.
 */
package com.solvirix.riskNav.db;

import java.util.ArrayList;

class ListRefreshTask implements Runnable
{
    private final AxTabOwner model;
    private final ArrayList contracts;
    
    ListRefreshTask( AxTabOwner m, ArrayList ids ) 
    {
        this.model = m;
        this.contracts = ids;
    }
    
    public void run() {
        if (Portfolio.stateFlag() != 0 || model.isActive()) {
            model.cacheManager.requestRefreshForContracts( model.getPortfolio(), contracts);
        }    
    }
}
