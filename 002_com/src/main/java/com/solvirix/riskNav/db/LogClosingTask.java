/*
 * Last close step, run through the position cache; it reaches the Portfolio through both parent
 * tasks and calls logClosing.
 */
package com.solvirix.riskNav.db;

class LogClosingTask implements Runnable
{
    final CloseGlobalDbTask parent;

    LogClosingTask( CloseGlobalDbTask _parent )
    {
        parent = _parent;
    }

    @Override
    public void run()
    {
        parent.parent.owner.logClosing( "Sending closing task to global dbms", "Closing task from global RDBMS running" );
    }
}
