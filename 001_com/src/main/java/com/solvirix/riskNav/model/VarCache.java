package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.model.tps.AbstractTpsManager;
import com.solvirix.riskNav.model.tps.PositionFilter;
import com.solvirix.riskNav.model.tps.RiskListener;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import psagg.WorstCaseVar;

/**
 * Caches the VaR results of a TPS scan per contract.
 */
public class VarCache implements RiskListener {

  /** Product portfolio context. */
  private final ProductPortfolio context;

  /** Flag indicating whether the model is active. */
  private boolean enabled = false;

  /** Flag indicating whether updates are suspended. */
  private boolean suspended = false;

  /** Map linking conids with their var. */
  private final Map<ContractID, WorstCaseVar> varsByContract;

  /** Nested maps linking conids and scenario IDs with their var. */
  private final Map<ContractID, Map<String, WorstCaseVar>> scenarioVars;

  /** Flag indicating whether new scan data has been received (the cache is dirty). */
  private boolean dirty = false;

  /**
   * Initializes {@code this}.
   *
   * @param context product portfolio context
   */
  public VarCache(ProductPortfolio context) {
    this.context = context;
    // Synchronized wrappers because scan results, resets and lookups may arrive on different
    // threads; compound steps across both maps are still not atomic.
    this.varsByContract = Collections.synchronizedMap(new HashMap<>());
    this.scenarioVars = Collections.synchronizedMap(new HashMap<>());
  }

  @Override
  public void onScanResult(AbstractTpsManager src, PositionFilter filter, ContractID conid, Confidence confidence,
                           WorstCaseVar result, Map<String, WorstCaseVar> barPlots) {
    // Results for another confidence level or another data source than the current plot filter are
    // dropped, so the cache never mixes results.
    if (!matchesConfidence(confidence) || !matchesModel(filter)) {
      return;
    }

    // A null result evicts the entry, so lookups fall back to the infinity/zero defaults instead
    // of showing a stale value.
    if (result != null) {
      varsByContract.put(conid, result);
      context.saveValue(result.getVar(), conid, filter.getDataSource());
    } else {
      varsByContract.remove(conid);
    }
    if (barPlots != null) {
      scenarioVars.put(conid, barPlots);
    } else {
      scenarioVars.remove(conid);
    }
    // Marks the cache so the next onSettingsChange refreshes the view once instead of refreshing
    // per scan result.
    dirty = true;
  }

  @Override
  public void reset() {
    varsByContract.clear();
    scenarioVars.clear();
    // Listeners are only notified while enabled; a disabled cache is cleared silently.
    if (enabled) {
      context.getModel().fireChanged();
    }
  }

  @Override
  public void setActive(boolean b) {
    if (enabled != b) {
      enabled = b;
      // Only the transition to enabled notifies, so the view recomputes using this cache;
      // disabling fires nothing.
      if (enabled) {
        context.getModel().fireChanged();
      }
    }
  }

  @Override
  public boolean isActive() {
    Portfolio portfolio = context == null ? null : context.getContext();
    if (portfolio == null) {
      return false;
    }
    // A child portfolio ignores its own enabled flag and mirrors the parent's listener for the
    // same tab category; no parent listener means inactive.
    if (portfolio.hasParent()) {
      // a portfolio with a parent follows the listener of the parent's tab
      RiskListener parentListener =
              portfolio.getParent().getTabs().getTab(context.getTabCategory()).getRiskListener();
      return parentListener != null && parentListener.isActive();
    }
    return enabled;
  }

  public boolean isSuspended() {
    return suspended;
  }

  public void setSuspended(boolean suspended) {
    if (suspended != this.suspended) {
      this.suspended = suspended;
      // Only entering suspension fires a change; resuming relies on later scan results.
      if (suspended) {
        context.getModel().fireChanged();
      }
    }
  }

  @Override
  public Double lookupValue(String modelCode, String tpsValPosId, String replayTime, ContractID conid,
                            String extremePlotId) {
    // Replayed data never has a cached VaR, so any replay time yields negative infinity.
    if (replayTime != null) {
      return Double.NEGATIVE_INFINITY;
    }
    Portfolio portfolio = context == null ? null : context.getContext();
    if (portfolio == null) {
      return Double.NEGATIVE_INFINITY;
    }
    // Negative infinity marks values that belong to a different model or account than the current
    // selection, unlike positive infinity, which marks a missing result.
    if (portfolio.filterByModel()) {
      RiskNavContext root = getRoot();
      if (root != null && !root.getTabModel().getModelSelection().matches(modelCode)) {
        // return -Infinity if receiving VaR for other models than the selected one
        return Double.NEGATIVE_INFINITY;
      }
    }
    if (portfolio.filterByAccount()) {
      RiskNavContext root = getRoot();
      if (root != null && !root.getTabModel().getFilter().getAccountFilter().isIncluded(tpsValPosId)) {
        // return -Infinity if scanning other accounts than the selected ones
        return Double.NEGATIVE_INFINITY;
      }
    }

    WorstCaseVar wcv;
    // A plot ID selects the per-scenario map; without one the overall contract result is used.
    if (extremePlotId != null) {
      Map<String, WorstCaseVar> scenarios = scenarioVars.get(conid);
      wcv = scenarios == null ? null : scenarios.get(extremePlotId);
    } else {
      wcv = varsByContract.get(conid);
    }
    if (wcv != null) {
      return wcv.getVar();
    }
    // Positive infinity means no result yet; a pinned contract outside the current selection reads
    // 0 instead.
    double value = Double.POSITIVE_INFINITY;
    if (context.isPinned(conid) && !context.getSelection().contains(conid)) {
      // reset to 0 if pinned and not in the current selection
      value = 0;
    }
    return value;
  }

  /**
   * Compares the specified confidence to the value configured in portfolio settings.
   *
   * @param confidence confidence to match against the settings
   * @return true if the values are the same, false otherwise
   */
  private boolean matchesConfidence(Confidence confidence) {
    // Reference comparison is enough because Confidence is compared by identity; a null confidence
    // never matches.
    return confidence != null && confidence == context.getContext().getSettings().getConfidence();
  }

  /**
   * Compares the data source of the filter to that of the filter currently configured in the plotfilter.
   *
   * @param filter filter to match against the plotfilter
   * @return true if the values are the same, false otherwise
   */
  private boolean matchesModel(PositionFilter filter) {
    RiskNavContext root = getRoot();
    TabModel controller = root == null ? null : root.getTabModel();
    PositionFilter current = controller == null ? null : controller.getFilter();
    // Without a current plot filter nothing matches, so all scan results are dropped.
    if (current == null || filter == null) {
      return false;
    }
    return Objects
            .equals(filter.getDataSource(), current.getDataSource());
  }

  /**
   * Returns the context from which the plotfilter is accessed.
   *
   * @return context
   */
  private RiskNavContext getRoot() {
    // Child portfolios use the parent's RiskNavContext, so filtering follows the parent's plot
    // filter.
    return context.getContext().hasParent() ? context.getContext().getParent().getRiskNavContext()
            : context.getContext().getRiskNavContext();
  }

  @Override
  public void onSettingsChange(AbstractTpsManager src, PositionFilter filter) {
    if (dirty) {
      context.refreshView();
    }
    // The flag is cleared whether or not a refresh happened.
    dirty = false;
  }

  @Override
  public boolean isValidFor(ContractID conId, double undlPrice) {
    WorstCaseVar wcv = varsByContract.get(conId);
    if (wcv == null) {
      Map<String, WorstCaseVar> scenarios = scenarioVars.get(conId);
      // Falls back to an arbitrary scenario entry for the underlying price; all scenarios of a
      // contract are assumed to share it.
      wcv = (scenarios == null || scenarios.size() <= 0 ? null : scenarios.values().iterator().next());
    }
    // Returns true, meaning a rescan is needed, when nothing is cached or the underlying price
    // differs by exact double comparison.
    return wcv == null || wcv.getUnderPrice() != undlPrice;
  }

  @Override
  public void onContractChange(AbstractTpsManager src, ContractID conId) {
    // Drops both the overall and the per-scenario results so no data for the old contract
    // definition remains.
    varsByContract.remove(conId);
    scenarioVars.remove(conId);
  }
}
