/*
 * Runnable that captures a portfolio, its OLAP model and the risk cache, so AppLog.refreshOlap can
 * run with them later on whatever thread runs the task.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskCacheManager;
import com.solvirix.riskNav.model.olap.OlapModel;

final class PortfolioRefreshTask implements Runnable
{
	final Portfolio session;
	final OlapModel model;
	final RiskCacheManager cache;

	PortfolioRefreshTask(Portfolio session, OlapModel model, RiskCacheManager cache)
	{
		this.session = session;
		this.model = model;
		this.cache = cache;
	}

	@Override public void run()
	{
		AppLog.refreshOlap(session, model, cache);
	}
}
