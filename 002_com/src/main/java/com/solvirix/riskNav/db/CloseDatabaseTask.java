/*
 * Runs only while the portfolio has a closing dialog, and then posts a CloseGlobalDbTask to the
 * database's dispatcher. A missing database or dispatcher is reported through logClosing instead.
 * The posted task reaches back through this object's owner field, so the chain CloseDatabaseTask,
 * CloseGlobalDbTask, LogClosingTask works on one Portfolio.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.db.rdbms.RiskUpdater;
import com.solvirix.riskNav.util.Messages;

class CloseDatabaseTask implements Runnable
{
    final Portfolio owner;

    CloseDatabaseTask( Portfolio _owner )
    {
        owner = _owner;
    }

    @Override
    public void run()
    {
        // With no closing dialog set, nothing is logged or posted at all.
        if( owner.getClosingDialog() != null )
        {
            Messages.log( owner, "Starting to close closing dialog", owner.getStatus() );

            if( owner.getDatabase() != null )
            {
                Messages.log( owner, "DB found for closing", owner.getStatus() );

                RiskUpdater realRiskUpdater = owner.getDatabase().getDispatcher();
                if( realRiskUpdater != null )
                {
                    Messages.log( owner, "RealRiskUpdater found for closing", owner.getStatus() );

                    realRiskUpdater.post( new CloseGlobalDbTask( this ) );
                }
                else
                    owner.logClosing( "No RealRiskUpdater", "No RRU Closing task running" );
            }
            else
                owner.logClosing( "No DB", "No DB Closing task running" );
        }
    }
}
