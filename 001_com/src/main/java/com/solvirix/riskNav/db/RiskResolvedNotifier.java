package com.solvirix.riskNav.db;

/**
 * Runs on the position manager: forces a full refresh if the model needs one, then fires
 * GLOBAL_RISK_RESOLVED.
 */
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
            if( task.model.isActive()) {
                task.model.cacheManager.forceFullRefresh( task.model.getPortfolio());
            }
        }
        Portfolio pf = task.model.getEventPortfolio();
        // With a non-zero state flag the event fires without checking pf for null.
        if( pf != null || state != 0) {
            pf.fireEvent( PortfolioListenerIf.PoEvent.GLOBAL_RISK_RESOLVED, false);
        }
    }
}
