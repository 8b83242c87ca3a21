/*
 * Refreshes the observer from Messages when run; SaveTask schedules it through
 * Messages.invokeLater.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.Messages;

class FlushTask2 implements Runnable
{
    final SaveTask saveTask;


    /*package*/ FlushTask2(SaveTask saveTask)
    {
        super();
        this.saveTask = saveTask;
    }


    @Override
    public void run()
    {
        Messages.getObserver().refresh();
    }




}
