/*
 * Wraps a single UnderlyingTable.addGroup call as a Runnable so it can be handed to a thread or
 * executor. The arguments are fixed when the task is built and passed unchanged when run executes.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.model.Underlying;

import riskfeed.api.IndustryGroup;

class UpdateTask implements Runnable
    {
    final Underlying      model;
    final IndustryGroup   group;
    final boolean         refresh;
    final boolean         notify;
    final UnderlyingTable table;

    UpdateTask(UnderlyingTable table1, Underlying model1, IndustryGroup group1, boolean refresh1, boolean notify1)
        {
        table = table1;
        model = model1;
        group = group1;
        refresh = refresh1;
        notify = notify1;
        }

    @Override
    public void run()
        {
        table.addGroup(model, group, refresh, notify);
        }

    }
