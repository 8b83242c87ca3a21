/*
 * Does not refresh directly when run: it passes a new FlushTask2 to Messages.invokeLater, so the
 * observer refresh happens in that later task.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.Messages;

class SaveTask implements Runnable
{
    final CountryCodeManager countryCodeManager;


    /*package*/ SaveTask(CountryCodeManager countryCodeManager)
    {
        super();
        this.countryCodeManager = countryCodeManager;
    }


    @Override
    public void run()
    {
        Messages.invokeLater(new FlushTask2(this));
    }





}
