/*
 * Runnable that passes each portfolio, in list order and with the shared cache, to
 * AppLog.visitPortfolio. It stops early once AppLog.guard() returns non-null.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskCacheManager;

import java.util.List;

final class ListVisitTask implements Runnable
{
	final List<Portfolio> portfolios;
	final RiskCacheManager cache;

	ListVisitTask(List<Portfolio> portfolios, RiskCacheManager cache)
	{
		this.portfolios = portfolios;
		this.cache = cache;
	}

	@Override public void run()
	{
		for(Portfolio portfolio : portfolios)
		{
			AppLog.visitPortfolio(cache, portfolio);
			if(AppLog.guard() != null)
			{
				return;
			}
		}
	}
}
