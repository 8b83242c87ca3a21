/*
 * Runnable posted to the dispatcher after edits are committed; it passes a ConfigSaveTask to
 * Messages.runLater, which refreshes the host.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.Messages;

class EquityCountryRefreshTask implements Runnable
{
    final EquityCountryManager owner;

    EquityCountryRefreshTask(EquityCountryManager manager)
    {
        this.owner = manager;
    }
    
    @Override
    public void run()
    {
        Messages.runLater(new ConfigSaveTask(this));
    }

}
