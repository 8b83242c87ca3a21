/*
 * Runnable that refreshes each portfolio of a list in list order, using Messages.refreshPortfolio
 * with one risk cache manager.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskCacheManager;

import java.util.Iterator;
import java.util.List;

final class ListUpdateTask
implements Runnable
{
    final List items;
    final RiskCacheManager model;

    ListUpdateTask(List list, RiskCacheManager riskCacheManager)
    {
        items = list;
        model = riskCacheManager;
    }

    public void run()
    {
        Iterator iterator = items.iterator();
        // Exits when the iterator is exhausted, so an empty list does nothing; each element must
        // be a Portfolio.
        do
        {
            if (!iterator.hasNext())
                break;
            Portfolio pr = (Portfolio) iterator.next();
            Messages.refreshPortfolio(model, pr);
        } while (true);
    }

}
