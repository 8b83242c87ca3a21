/*
 * Refreshes the owner's refresher with its current refresh filters, only when the portfolio's
 * category is PnL; for any other category it does nothing.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class RefreshPnLTask implements Runnable
{
    final Portfolio owner;

    RefreshPnLTask( Portfolio _owner )
    {
        owner = _owner;
    }

    @Override
    public void run()
    {
        if( owner.getCategory() == TabCategory.PnL )
            owner.getRefresher().refresh( owner.getRefreshFilters() );
    }
}
