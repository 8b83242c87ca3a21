/*
 * Runnable that refreshes a single portfolio against a risk cache manager through
 * Messages.refreshPortfolio, the one-item counterpart of ListUpdateTask.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskCacheManager;

final class ModelUpdateTask
implements Runnable
{
    final RiskCacheManager model;
    final Portfolio item;

    ModelUpdateTask(RiskCacheManager riskCacheManager, Portfolio portfolio)
    {
        model = riskCacheManager;
        item = portfolio;
    }

    public void run()
    {
        Messages.refreshPortfolio(model, item);
    }

}
