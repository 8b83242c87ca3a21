/*
 * Wraps itself in a RiskResolvedNotifier and submits it to the originating database's position
 * manager for execution.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.db.rdbms.ScenarioRiskStore;

class RiskResolvedTask implements Runnable
{
    /**
     * Package-visible so the notifier can read the owner's refresh state and cache manager through
     * this task.
     */
    final AxTabOwner model;
    private final RiskDatabase source;
    
    RiskResolvedTask( AxTabOwner m, RiskDatabase originator ) 
    {
        this.model = m;
        this.source = originator;
    }
    
    public void run() {
        int mode = Portfolio.modeFlag();
        ScenarioRiskStore posMgr = source.getPositionManager();
        if( posMgr != null || mode == 0) {
            posMgr.execute( new RiskResolvedNotifier(this));
        }
    }
}
