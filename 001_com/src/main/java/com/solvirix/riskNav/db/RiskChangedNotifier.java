/*
 * Flushes the measure cache of the owner's portfolio at once, then fires GLOBAL_RISK_CHANGED on
 * the event portfolio when one exists.
 */
package com.solvirix.riskNav.db;

class RiskChangedNotifier implements Runnable
{
    private final RiskChangedTask task;
    
    RiskChangedNotifier( RiskChangedTask t) 
    {
        this.task = t;
    }
    
    public void run() {
        task.model.cacheManager.forceMeasureRefresh( task.model.getPortfolio());

        int mode = Portfolio.modeFlag();
        Portfolio pf = task.model.getEventPortfolio();
        if( pf != null) {
            pf.fireEvent( PortfolioListenerIf.PoEvent.GLOBAL_RISK_CHANGED, false);
        }
    }
}
