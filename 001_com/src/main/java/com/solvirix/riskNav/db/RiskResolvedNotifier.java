/*
 * With stateFlag zero, reconnects the owner's portfolio at once when the owner needs a full
 * refresh and is active, then fires GLOBAL_RISK_RESOLVED.
 */
package com.solvirix.riskNav.db;

class RiskResolvedNotifier implements Runnable
{
    private final RiskResolvedTask task;
    
    RiskResolvedNotifier( RiskResolvedTask t) 
    {
        this.task = t;
    }
    
    public void run() {
        int state = Portfolio.stateFlag();
        if( state == 0 && task.model.needsFullRefresh()) {
            // An inactive owner keeps its current connection even when a full refresh is needed.
            if( task.model.isActive()) {
                task.model.cacheManager.forceFullRefresh( task.model.getPortfolio());
            }
        }
        Portfolio pf = task.model.getEventPortfolio();
        // The event fires only when the model has an event portfolio.
        if( pf != null) {
            pf.fireEvent( PortfolioListenerIf.PoEvent.GLOBAL_RISK_RESOLVED, false);
        }
    }
}
