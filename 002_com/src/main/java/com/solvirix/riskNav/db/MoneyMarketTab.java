/*
 * Tab for money market positions that builds a MoneyMarketAggregationModel and serves it as both
 * summary and main model. It reports no cash and no book value. It exposes its name map only while
 * the portfolio has no rates.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.AggregatorExecutor;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.FilteredAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.MoneyMarketAggregationModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MoneyMarketTab extends OsaPortfolio {

  private final Map<ContractID, String> names;
  private MoneyMarketAggregationModel moneyMarketModel = null;

  public MoneyMarketTab(Portfolio portfolio, AggregatorExecutor aggregator) {
    super(portfolio, RiskNavConstants.TabCategory.MoneyMarket);
    // The synchronized wrapper synchronizes each single call such as get or put; iterating still
    // requires locking on the map.
    names = Collections.synchronizedMap(new HashMap<>());
    moneyMarketModel = new MoneyMarketAggregationModel(getPortfolio(), aggregator);
  }

  public MoneyMarketAggregationModel getMoneyMarketModel() {
    return moneyMarketModel;
  }

  @Override public Map<ContractID, String> getNames() {
    // Null instead of the map whenever the portfolio has rates.
    return getPortfolio().hasRates() ? null : names;
  }

  @Override public boolean isCashReported() {
    return false;
  }

  @Override public boolean isBookValueSupported() {
    return false;
  }

  @Override public FilteredAggregationModel getSummaryModel() {
    return getMoneyMarketModel();
  }

  @Override public BaseAggregationModel getModel() {
    return getMoneyMarketModel();
  }
}
