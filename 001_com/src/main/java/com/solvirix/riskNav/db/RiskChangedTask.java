/*
 * Wraps itself in a RiskChangedNotifier and submits it to the originating database's position
 * manager for execution.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.db.rdbms.ScenarioRiskStore;

class RiskChangedTask implements Runnable
{
    /**
     * Package-visible so the notifier can reach the owner and its cache manager through this task.
     */
    final AxTabOwner model;
    private final RiskDatabase source;
    
    RiskChangedTask( AxTabOwner m, RiskDatabase originator ) 
    {
        this.model = m;
        this.source = originator;
    }
    
    public void run() {
        int mode = Portfolio.modeFlag();
        ScenarioRiskStore posMgr = source.getPositionManager();
        if( posMgr != null || mode == 0) {
            posMgr.execute( new RiskChangedNotifier(this));
        }
    }
}
