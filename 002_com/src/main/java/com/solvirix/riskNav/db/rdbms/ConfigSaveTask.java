/*
 * Runnable that calls refresh on the host returned by Messages.getHost(); EquityCountryRefreshTask
 * hands it to Messages.runLater.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.Messages;

class ConfigSaveTask implements Runnable
{
    final EquityCountryRefreshTask owner;

    ConfigSaveTask(EquityCountryRefreshTask task)
    {
        this.owner = task;
    }
    
    @Override
    public void run()
    {
        Messages.getHost().refresh();
    }
}
