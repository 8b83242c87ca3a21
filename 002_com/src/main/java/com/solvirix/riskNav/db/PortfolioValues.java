/*
 * Caches portfolio-wide totals per value type and account scope, filled from two sources: net
 * value, USD net value and daily P&L are computed in-process from the study's margin report, while
 * other requested types are read from the risk database through its dispatcher. reloadValues
 * decides which source each type uses, onPositionEvents and setGrossMode choose which types to
 * reload, and getValue reads the cache back, merging scopes except for the USD types. Every stored
 * value fires the type's event on the owning portfolio, and offline or database-less reloads
 * simply drop the cached types.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.ib.risknav.odm.briefmargin.MarginPriceScans;
import com.ib.risknav.odm.briefmargin.Segment;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import riskenv.ia.CustomerAccountIf;
import riskenv.ia.FormatToolsIf;
import riskenv.ia.StudySnapshot;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ValueWithCurrencyITF;
import riskfeed.refimpl.ValueWithCurrency;

/**
 * Holds portfolio-wide total values by value type and account scope.
 */
public class PortfolioValues {
  /**
   * Owning portfolio; supplies the database, study snapshot, settings and cash balances, and
   * receives every event fired by putValue.
   */
  private final Portfolio context;
  /**
   * Map of map of values; outer map key - PortfolioTotalValueType, inner map key - AccountScope
   */
  private final Map<PortfolioTotalValueType, Map<AccountScope, ValueWithCurrencyITF>> valuesByType = new EnumMap(PortfolioTotalValueType.class);
  
  /**
   * Created lazily by getDateFormat and kept once format tools were available.
   */
  private DateFormat dateFormat = null;

  public PortfolioValues(Portfolio context) {
    this.context = context;
  }

  void clearValues() {
    valuesByType.clear();
  }

  /**
   * Creates an empty scope map on first access, so getValue never sees null but does leave an
   * empty entry for the type.
   */
  private Map<AccountScope, ValueWithCurrencyITF> valuesFor(PortfolioTotalValueType type) {
    return valuesByType.computeIfAbsent(type, PortfolioValues::newValueMap);
  }

  /**
   * The event fires on each call, so computeMarginValues raises four events and loadValues one per
   * loaded total.
   */
  public void putValue(AccountScope category, PortfolioTotalValueType type, ValueWithCurrencyITF value) {
    valuesFor(type).put(category, value);

    // notify listeners about the changed value type
    context.fireEvent(type.getEvent(), type.notifyInSession());
  }

  /**
   * Reloads the given value types. Net value is computed from the study's margin report when one is available;
   * the remaining types are either loaded from the database or cleared.
   *
   * @param types PortfolioValueType
   */
  public void reloadValues(Collection<PortfolioTotalValueType> types) {
    final RiskDatabase db = context.getRiskDatabase();
    // Without a database or when offline the requested types are dropped from the cache at once
    // rather than reloaded, so getValue later finds no entry for them.
    if (db == null || Messages.getInstance().isOffline()) {
      types.stream().forEach(this::invalidate);
      return;
    }
    // net value is computed from the margin report when one is available
    StudySnapshot study = context.getStudySnapshot();
    // Stays null unless a margin report exists and types is non-empty; the emptiness check matters
    // because EnumSet.copyOf throws on an empty collection that is not an EnumSet.
    Collection<PortfolioTotalValueType> netValueTypes = null;
    if (study != null && study.marginReport() != null && !types.isEmpty()) {
      netValueTypes = EnumSet.copyOf(types);

      // NET_VALUE is taken out of the database request and computed from the report instead; a
      // request for NET_VALUE and GROSS_VALUE leaves only GROSS_VALUE for the database.
      if (netValueTypes.remove(PortfolioTotalValueType.NET_VALUE)) {
        computeMarginValues(study);
      }
    }
    
    if (netValueTypes != null) {
      types = netValueTypes;
    }
    
    if (types.isEmpty()) {
      return;
    }

    final Collection<? extends PortfolioTotalValueType> typesFinal = types;
    // Database work is handed to the dispatcher rather than run here; with loading disabled and
    // net value not required, the types are cleared there instead.
    if (context.isDatabaseLoadEnabled() || context.isNetValueRequired()) {
      db.getDispatcher().post(() -> loadValues(db, typesFinal));
    } else {
      db.getDispatcher().post(() -> invalidateAll(typesFinal));
    }
  }

  /**
   * Sums position values and one-day price changes in USD over the portfolio's conids, adds cash,
   * converts to base currency and stores four whole-portfolio values. Assumes the portfolio is a
   * VirtualPortfolioIf; any other type throws ClassCastException.
   */
  private void computeMarginValues(StudySnapshot study) {
    BriefMarginReport report = study.marginReport();
    double netValueInUsd = 0;
    double dailyPnlInUsd = 0;
    double cashInUsd = 0;

    // cash, dividends and interest of the account
    VirtualPortfolioIf portfolio = (VirtualPortfolioIf) context.getPortfolio();
    
    CustomerAccountIf account = portfolio.getCustomerAccount();
    if (account != null) {
      // With a customer account, cash is its cash positions plus net dividends and net interest;
      // otherwise the portfolio's own cash balances are used.
      cashInUsd = sumToUsd(report, account.getCashPositions()) + sumToUsd(report, account.getNetDividend())
          + sumToUsd(report, account.getNetInterest());
    } else {
      Map<Currency, Double> cash = context.getCashBalances();
      cashInUsd = sumToUsd(report, cash);
    }

    Set<ContractID> unknownConids = null;
    for (int conid : portfolio.getConidSet()) {
      ContractID conidObj = new ContractID(conid);
      StudySnapshot.Contract contract = study.contract(conidObj);
      // Conids the study does not know are recorded in unknownConids and add nothing to either
      // total.
      if ((contract == null)) {
        if (unknownConids == null) {
          unknownConids = new HashSet<>();
        }
        unknownConids.add(conidObj);
        continue;
      }

      // Cash contracts are skipped because cash is counted separately in cashInUsd.
      if (contract.type() == AssetType.CASH) {
        continue;
      }

      double pos = portfolio.getPositionSize(conid);
      if ((!Double.isNaN(pos) && pos != 0)) {
        
        BigDecimal multiplier = contract.multiplier();
        // A missing multiplier counts as 1; NaN or zero position sizes were already skipped above.
        multiplier = multiplier == null? BigDecimal.ONE :       contract.multiplier();
        double mm = multiplier.doubleValue();
        double exchRate = report.getToUsdExhcangeRate(contract.currency());
        // Example: 10 contracts, multiplier 50, price 100 and a USD rate of 1.0 give 50,000 USD.
        double positionValue = pos * mm * contract.price() * exchRate;
        if ((Double.isNaN(positionValue))) {
          if (unknownConids == null) {
            unknownConids = new HashSet<>();
          }
          unknownConids.add(conidObj);
          continue;
        }

        // previous settlement price
        double prevValue = Double.NaN;
        // The settlement price comes from the first segment holding a price scan for this conid.
        for (Segment segment : report.getSegments()) {
          MarginPriceScans priceScan = segment.getPriceScan(conidObj);
          if (null != priceScan) {
            prevValue = priceScan.getSettlementPrice();
            break;
          }
        }
        double totalPreviousDayValue;
        
        // Without a settlement price the previous-day value is NaN, so the daily change below
        // becomes 0 for this contract.
        if ((Double.isNaN(prevValue))) {
          if (unknownConids == null) {
            unknownConids = new HashSet<>();
          }
          unknownConids.add(conidObj);
          totalPreviousDayValue = Double.NaN;
        } else {
          totalPreviousDayValue = pos * mm * prevValue * exchRate;
        }

        // Continuing the example, a settlement price of 98 gives 49,000, so the daily change is
        // 1,000 USD.
        double minPriceFluctuationMtmInCm = positionValue - totalPreviousDayValue;
        if ((Double.isNaN(minPriceFluctuationMtmInCm))) {
          minPriceFluctuationMtmInCm = 0;
          if (unknownConids == null) {
            unknownConids = new HashSet<>();
          }
          unknownConids.add(conidObj);
        }
        
        // Every contract adds its change to daily P&L; futures and CFDs add only that change to
        // net value and other types their full value, 1,000 versus 50,000 in the example.
        dailyPnlInUsd += minPriceFluctuationMtmInCm;

        // futures and CFDs contribute only their daily change
        switch(contract.type()) {
          case FUT:
          case CFD:
            netValueInUsd += minPriceFluctuationMtmInCm;
            break;
          default:
            netValueInUsd += positionValue;
            break;
        }
      }
    }

    netValueInUsd += cashInUsd;

    // Both totals are divided by the base-to-USD rate; 110,000 USD at a rate of 1.1 gives a base
    // net value of 100,000.
    double netValueInBase = netValueInUsd / report.getBaseToUsdExchangeRate();
    double dailyPnlInBase = dailyPnlInUsd / report.getBaseToUsdExchangeRate();

    // All four results are stored under AccountScope.ALL only.
    putValue(AccountScope.ALL, PortfolioTotalValueType.NET_VALUE, new NetValueEntry(this, netValueInBase, report));
    putValue(AccountScope.ALL, PortfolioTotalValueType.NET_VALUE_IN_USD, new UsdValueEntry(this, netValueInUsd, report));
    putValue(AccountScope.ALL, PortfolioTotalValueType.DAILY_PNL, new DailyPnlEntry(this, dailyPnlInBase, report));
    putValue(AccountScope.ALL, PortfolioTotalValueType.DAILY_PNL_USD, new DailyPnlUsdEntry(this, dailyPnlInUsd, report));
  }

  /**
   * Converts a currency-to-amount map to a USD total; a null map yields 0.
   */
  private static double sumToUsd(BriefMarginReport report, Map<Currency, Double> cashPositions) {
    double sumInUsd = 0;
    if (cashPositions == null) {
      return sumInUsd;
    }

    for (Map.Entry<Currency, Double> entry : cashPositions.entrySet()) {
      // Null amounts go through Doubles.notNull; NaN or zero amounts, and currencies without a USD
      // rate, are left out of the sum.
      double value = Doubles.notNull(entry.getValue());
      if (Double.isNaN(value) || value == 0) {
        continue;
      }

      double exchRate = report.getToUsdExhcangeRate(entry.getKey());
      if (Double.isNaN(exchRate)) {
        continue;
      }

      sumInUsd += value * exchRate;
    }
    return sumInUsd;
  }

  /**
   * Returns null for a missing or NaN value or a missing currency, so such totals are stored as
   * null entries.
   */
  private static ValueWithCurrencyITF createValue(Double value, Currency curr, String timeStamp) {
    if (value == null || curr == null || value.isNaN()) {
      return null;
    } else {
      return new ValueWithCurrency(value, curr, timeStamp);
    }
  }

  /**
   * With away positions included, NET_VALUE returns the NET_VALUE_WITH_AWAY entry when one exists
   * and otherwise falls back to the plain net value.
   */
  public ValueWithCurrencyITF getValue(PortfolioTotalValueType type) {
    // prefer the net value including away positions when it is available
    if (type == PortfolioTotalValueType.NET_VALUE && context.isAwayIncluded()) {
      ValueWithCurrencyITF value = getValue(PortfolioTotalValueType.NET_VALUE_WITH_AWAY);
      if (value != null) {
        return value;
      }
    }

    Map<AccountScope, ValueWithCurrencyITF> values = valuesFor(type);

    // USD values are kept for the whole portfolio only
    if (type == PortfolioTotalValueType.DAILY_PNL_USD || type == PortfolioTotalValueType.NET_VALUE_IN_USD) {
      // Only the ALL entry is returned, even if other scopes hold values.
      return values.get(AccountScope.ALL);
    }

    // Other types merge the entries of all scopes through DbUtils.combineValues.
    return DbUtils.combineValues(context, values.values().toArray(new ValueWithCurrencyITF[values.size()]));
  }

  /**
   * @return <code>true</code> if portfolio values are shown as gross values
   */
  public boolean isGrossMode() {
    boolean value = this.context.getSettings().isShowGrid();
    return value;
  }

  public PortfolioTotalValueType defaultValueType() {
    return isGrossMode() ? PortfolioTotalValueType.GROSS_VALUE : PortfolioTotalValueType.NET_VALUE;
  }

  /**
   * Maps gross, net and net-with-away value types to the current default value type; other types are returned unchanged.
   */
  public PortfolioTotalValueType resolveType(PortfolioTotalValueType type) {
    // In gross mode a NET_VALUE request resolves to GROSS_VALUE, while DAILY_PNL stays DAILY_PNL.
    switch (type) {
      case GROSS_VALUE:
      case NET_VALUE:
      case NET_VALUE_WITH_AWAY:
        return defaultValueType();
      default:
        return type;
    }
  }

  /**
   * Queries the database directly for one underlying's net value, bypassing the cache; unlike
   * reloadValues it does not check for a missing database.
   */
  public Double getValueFor(Underlying mls) {
    Double value = this.context.getRiskDatabase().getPortfolioTotal(context.getPortfolioKey(), mls, PortfolioTotalValueType.NET_VALUE);
    return value;
  }

  /**
   * Does nothing when the mode is unchanged; the flag is written before reloading so
   * defaultValueType already reflects the new mode.
   */
  public void setGrossMode(boolean b) {
    if (b == this.isGrossMode()) {
      return;
    }

    this.context.getSettings().setShowGrid(b);

    // Switching to gross always reloads GROSS_VALUE; switching to net reloads NET_VALUE only if it
    // was not loaded before.
    if (b) {
      reloadValues(Arrays.asList(PortfolioTotalValueType.GROSS_VALUE));
      this.context.fireValuesChanged();
      DbUtils.refreshViews(context.getAppContext());
      return;
    } else if (!this.context.isNetValueLoaded()) {
      reloadValues(Arrays.asList(PortfolioTotalValueType.NET_VALUE));
      this.context.fireValuesChanged();
      DbUtils.refreshViews(context.getAppContext());
      return;
    } 
      
      // With net value already loaded, listeners and views are refreshed without a reload.
      this.context.fireValuesChanged();
      DbUtils.refreshViews(context.getAppContext());
  }

  /**
   * Builds the set of types the current view or context needs and reloads them; returns early when
   * the database or application context is missing or the events cannot change portfolio values.
   */
  void onPositionEvents(EnumSet<PortfolioListenerIf.PoEvent> eSet) {
    final RiskDatabase db = context.getRiskDatabase();
    final RiskNavContext ctx = context.getAppContext();
    if (db == null || ctx == null || PortfolioListenerIf.PoEvent.isPortfolioValueCouldBeChanged(eSet) == false) {
      return;
    }
    
    Collection typesToChange = new HashSet();
    PortfolioTotalValueType resolveType  = PortfolioTotalValueType.NET_EXPOSURE_VALUE;
    boolean grossExposureValue     = this.context.getViewSettings().getColumnSettings().isGrossNetVisible();
    // Gross and net exposure are reloaded together when the gross/net column is visible.
    if(grossExposureValue) {
      typesToChange.add(PortfolioTotalValueType.GROSS_EXPOSURE_VALUE);
      typesToChange.add(resolveType);
    }
    
    resolveType = PortfolioTotalValueType.GROSS_VALUE;
    grossExposureValue  = this.isGrossMode();
    // GROSS_VALUE is reloaded only in gross mode.
    if(grossExposureValue) {
      typesToChange.add(resolveType);
    }
    
    resolveType = PortfolioTotalValueType.NET_VALUE;
    grossExposureValue  = ctx.isReady();
    // NET_VALUE is reloaded once the application is ready, and before that only if the portfolio
    // requires net value.
    if(!grossExposureValue) {
      grossExposureValue = this.context.isNetValueRequired();
      if (grossExposureValue) {
        typesToChange.add(resolveType);
      } 
    } else {
      typesToChange.add(resolveType);
    }
    
    // Month- and year-to-date P&L types are reloaded only when the matching percentage measure is
    // visible in the current report.
    OlapModel olapModel = ctx.getOlapModel();
    if (null != olapModel) {
      Report report = olapModel.getReport();
      if (null != report) {
        grossExposureValue = report.isMeasureVisible(RiskMeasure.PnlMtdPerc);
        if (grossExposureValue) {
          typesToChange.add(PortfolioTotalValueType.REALIZED_PNL_MTD);
        }
        
        grossExposureValue = report.isMeasureVisible(RiskMeasure.PnlTotalMtdPerc);
        if (grossExposureValue) {
          typesToChange.add(PortfolioTotalValueType.MTM_PNL_MTD);
        }
        
        grossExposureValue = report.isMeasureVisible(RiskMeasure.PnlUnrealizedMtdPerc);
        if (grossExposureValue) {
          typesToChange.add(PortfolioTotalValueType.UNREALIZED_PNL_MTD);
        }
        
        grossExposureValue = report.isMeasureVisible(RiskMeasure.PnlYtdPerc);
        if (grossExposureValue) {
          typesToChange.add(PortfolioTotalValueType.REALIZED_PNL_YTD);
        }
        
        grossExposureValue = report.isMeasureVisible(RiskMeasure.PnlTotalYtdPerc);
        if (grossExposureValue) {
          typesToChange.add(PortfolioTotalValueType.MTM_PNL_YTD);
        }
        
        grossExposureValue = report.isMeasureVisible(RiskMeasure.PnlUnrealizedYtdPerc);
        if (grossExposureValue) {
          typesToChange.add(PortfolioTotalValueType.UNREALIZED_PNL_YTD);
        }
      }
    }
    
    // An empty set returns from reloadValues without any work.
    reloadValues(typesToChange);
  }

  /**
   * Returns null while format tools are unavailable, in which case loadValues stores nothing and a
   * later call tries again.
   */
  private DateFormat getDateFormat() {
    if (dateFormat == null) {
      FormatToolsIf format = Messages.getFormatTools();
      if (format != null) {
        dateFormat = format.getDateFormat("HH:mm:ss.SSS");
      }
    }
    return dateFormat;
  }

  /**
   * Drops every scope's value for the type; the next valuesFor call recreates an empty map.
   */
  private void invalidate(PortfolioTotalValueType type) {
    Map<AccountScope, ValueWithCurrencyITF> values = valuesByType.remove(type);
  }

  private void invalidateAll(Collection<? extends PortfolioTotalValueType> types) {
    types.stream().forEach(this::clearType);
  }

  private void clearType(PortfolioTotalValueType type) {
    Map<AccountScope, ValueWithCurrencyITF> values = valuesByType.remove(type);
  }

  /**
   * Stamps every total with the current local time, in base currency and under AccountScope.ALL.
   */
  private void loadValues(RiskDatabase db, Collection<? extends PortfolioTotalValueType> types) {
    Currency baseCurr = context.getBaseCurrency();
    DateFormat format = getDateFormat();
    if (format == null) {
      return;
    }
    String timeStamp = format.format(new Date());
    // Types missing from the returned map keep their previously cached values.
    Map<PortfolioTotalValueType, Double> totals = db.getPortfolioTotals(context.getPortfolioKey(), Underlying.DEFAULT, new ArrayList<PortfolioTotalValueType>(types));
    for (Map.Entry<PortfolioTotalValueType, Double> entry : totals.entrySet()) {
      ValueWithCurrencyITF value = createValue(entry.getValue(), baseCurr, timeStamp);
      putValue(AccountScope.ALL, entry.getKey(), value);
    }
  }

  /**
   * The type parameter exists only to fit computeIfAbsent; three scopes fit without resizing.
   */
  private static Map<AccountScope, ValueWithCurrencyITF> newValueMap(PortfolioTotalValueType ignore) {
    return new HashMap<>(3);
  }
}
