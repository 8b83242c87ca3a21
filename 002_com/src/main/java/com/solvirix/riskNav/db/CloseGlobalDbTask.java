/*
 * Second close step, run on the dispatcher: it hands a LogClosingTask to the database's position
 * cache, or logs through logClosing when there is none.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.db.rdbms.ScenarioRiskUpdater;

class CloseGlobalDbTask implements Runnable
{
    final CloseDatabaseTask parent;

    CloseGlobalDbTask( CloseDatabaseTask _parent )
    {
        parent = _parent;
    }

    @Override
    public void run()
    {
        // Relies on getDatabase() being non-null, which CloseDatabaseTask checked before posting
        // this task.
        ScenarioRiskUpdater global = parent.owner.getDatabase().getPositionCache();
        if( global != null )
        {
            global.submitOrRun( new LogClosingTask( this ) );
        }
        else
            parent.owner.logClosing( "No Global DB", "No Global DB Closing task running" );
    }
}
