/*
 * Swing action that logs a debug line and then queues a margin query on the OLAP query manager of
 * a portfolio it holds weakly.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

final class MarginReportAction
extends AbstractAction
{
    final WeakReference reference;

    MarginReportAction(WeakReference weakreference)
    {
        super();
        reference = weakreference;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // Nothing happens once the portfolio has been collected.
        Portfolio portfolio = (Portfolio)reference.get();
        if(portfolio != null)
        {
            // Logged before queuing, so the line appears even if the query chain throws.
            LogWriter.Info(this, new Object[] {
                "DEBUG Margin report"
            });
            portfolio.getContext().getOlapModel().getQueryManager().queueMarginQuery();
        }
    }
}
