/*
 * Tab for forex positions that builds a ForexAggregationModel and serves it as both summary and
 * main model. It reports no names, no cash and no book value. It overrides save so cash rows go
 * straight to the risk database.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.db.rdbms.ComboPositionKey;
import com.solvirix.riskNav.model.theoreticalprice.AggregatorExecutor;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.FilteredAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.ForexAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;

import java.util.Map;

public class ForexTab extends OsaPortfolio {

  private ForexAggregationModel forexModel = null;

  public ForexTab(Portfolio portfolio, AggregatorExecutor aggregator) {
    super(portfolio, RiskNavConstants.TabCategory.Forex);
    // Built from getPortfolio(), so the model sees the portfolio the superclass constructor
    // stored.
    forexModel = new ForexAggregationModel(getPortfolio(), aggregator);
  }

  public ForexAggregationModel getForexModel() {
    return forexModel;
  }

  /**
   * Null rather than an empty map, so callers must handle a missing name table.
   */
  @Override public Map<ContractID, String> getNames() {
    return null;
  }

  @Override public boolean isCashReported() {
    return false;
  }

  @Override public boolean isBookValueSupported() {
    return false;
  }

  @Override
  protected void save(ComboPositionKey key, Currency currency, Double amount, Double rate, String name) {
    TpsRegistry registry = Messages.registry();
    // Without a theoretical price registry the row is dropped without logging.
    if (registry == null) return;

    TpsContract definition = registry.contractFor(key.getContractId()).definition();
    // The conid written comes from the registry definition when the contract has one, else from
    // the key; the other values come from the arguments and this tab's portfolio, controller and
    // category.
    getRiskDatabase().addCashPosition(getPortfolio(),
        getPortfolio().getController(),
        key,
        definition != null
            ? definition.getConid().getConid()
            : key.getContractId().getConid(),
        currency,
        amount,
        rate,
        name,
        getTabCategory()
        );
  }

  @Override public FilteredAggregationModel getSummaryModel() {
    return getForexModel();
  }

  @Override public BaseAggregationModel getModel() {
    return getForexModel();
  }
}
