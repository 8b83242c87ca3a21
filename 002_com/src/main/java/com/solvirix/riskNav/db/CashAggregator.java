/*
 * Keeps cash per combo and account scope from incoming positions and answers cash queries for a
 * portfolio tab. recordPosition stores realized plus unrealized cash under the position's combo
 * and scope. It also links the position's conid to its generic ultimate underlying and remembers
 * its settlement currency. Unless the tab is disabled, it saves a per-underlying total in that
 * currency through tab.save. The query methods read the same three maps, summing entries whose
 * scope the requested scope includes and converting with the portfolio's rate or its fallback's.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.rdbms.ComboPositionKey;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.DoubleStream;
import java.util.stream.Stream;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;

public class CashAggregator {

  /**
   * Owning tab; supplies the disabled flag, the portfolio and its rates, and receives the saved
   * rows.
   */
  final OsaPortfolio tab;

  /**
   * Cash by combo, then by account scope; each scope keeps only the last value recorded for it.
   */
  private final Map<ComboConID, Map<AccountScope, BigDecimal>> cashByCombo = new HashMap<>();
  /**
   * Underlying conid to the conids of contracts recorded against it; entries are only ever added.
   */
  private final Map<ContractID, Set<ContractID>> relatedConids = new HashMap<>();
  /**
   * Settlement currency per conid, overwritten by each later position on that conid; clearCache
   * leaves this map and relatedConids in place.
   */
  private final Map<ContractID, Currency> currencies = new HashMap<>();

  public CashAggregator(OsaPortfolio tab) {
    this.tab = tab;
  }

  /**
   * Only drops recorded cash, so the next recordPosition for any scope compares against zero.
   */
  public void clearCache() {
    cashByCombo.clear();
  }

  /** @return true if the cash of this position changed */
  public boolean recordPosition(RiskPositionITF p) {
    ContractParameterITF contract = p.getContractRisk().getContractParameter();
    AccountScope accountScope = DbUtils.positionKey(p);
    ComboConID combo = ComboConID.of(contract.getConid(), p.getComboKey().getId());
    // The sum of both attributes is the scope's whole cash for this combo.
    BigDecimal cash = p.getExtendedAttribute(RiskPositionDescriptors.REALIZED_CASH)
        .add(p.getExtendedAttribute(RiskPositionDescriptors.UNREALIZED_CASH));

    Map<AccountScope, BigDecimal> cashParts = cashFor(combo);
    BigDecimal prevCash = cashParts.put(accountScope, cash);
    // A first record counts as a change unless it equals BigDecimal.ZERO; equals also compares
    // scale, so 5.0 replacing 5.00 counts as modified.
    boolean modified = !Objects.equals(cash, prevCash != null ? prevCash : BigDecimal.ZERO);

    ContractParameterITF underlyingContract = contract.getGenericUltimateUnderlying();
    ContractID underlyingConid = underlyingContract.getConid();
    String underlyingContractName = underlyingContract.getLabel();

    // Registers this contract under its underlying so translatedCash can reach every contract
    // sharing that underlying.
    linkContracts(underlyingConid, combo.getConid());
    Currency currency = contract.getExtendedAttribute(ContractParameterDescriptors.SETTLEMENT_CURRENCY);
    currencies.put(combo.getConid(), currency);

    // The map updates above happen even for a disabled tab; only the save is skipped.
    if (!tab.isDisabled()) {
      // Total for the underlying in this settlement currency, over all related contracts settling
      // in it, counting only scope entries that accountScope includes.
      BigDecimal translatedCash = translatedCash(underlyingConid, currency, accountScope);
      String portfolioName = tab.getPortfolio().getPortfolioName();
      // Without a name nothing is saved and false is returned even if the cash changed; the
      // warning logs the grandparent portfolio's name instead.
      if (portfolioName == null) {
        LogWriter.Warn(this, new Object[]{"Missing portfolio name!", p.getParentPortfolio().getParentPortfolio().getPortfolioName()});
        return false;
      }

      // The saved key pairs the underlying conid, not the position's own contract, with the
      // position's combo id.
      ComboPositionKey key = new ComboPositionKey(ComboConID.of(underlyingConid, p.getComboKey().getId()),
          portfolioName,
          DbUtils.positionKey(p));
      // May be null or NaN when neither portfolio has a usable rate; it is passed on unchanged.
      Double rate = exchangeRate(currency);
      tab.save(key, currency, translatedCash.doubleValue(), rate, underlyingContractName);
    }

    return modified;
  }

  /**
   * Creates the set on first use; a repeated link collapses in the HashSet.
   */
  private void linkContracts(ContractID conidFrom, ContractID conidTo)  {
    Set<ContractID> related = relatedConids.get(conidFrom);
    if (related == null) {
      related = new HashSet<>();
      relatedConids.put(conidFrom, related);
    }
    related.add(conidTo);
  }

  /**
   * Stores an empty map for an unseen combo, so read-only callers such as totalCash can add keys
   * to cashByCombo.
   */
  private Map<AccountScope, BigDecimal> cashFor(ComboConID key) {
    return cashByCombo.computeIfAbsent(key, k -> new HashMap<>());
  }

  /**
   * If accountScope includes stored scopes holding 10 and 5 and excludes one holding 7, the result
   * is 15; no matching entry gives zero.
   */
  public BigDecimal totalCash(ComboConID combo, AccountScope accountScope) {
    Map<AccountScope, BigDecimal> cashByScope = cashFor(combo);
    Stream<BigDecimal> cashForAllScopes = cashByScope.entrySet()
        .stream()
        .filter(scopedCash -> isScopeMatch(accountScope, scopedCash))
        .map(Map.Entry::getValue);
    return cashForAllScopes.reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  /**
   * Walks from the underlying to its related contracts and keeps those whose recorded currency
   * equals toCurrency. It then adds the scoped cash of every combo on them; an underlying with no
   * links gives zero.
   */
  private BigDecimal translatedCash(ContractID from, Currency toCurrency, AccountScope accountScope) {
    Set<ContractID> related = relatedConids.getOrDefault(from, Collections.emptySet());
    return related
        .stream()
        .filter(conid -> hasCurrency(toCurrency, conid))
        // each contract's combos
        .flatMap(CashAggregator.this::entriesForConid)
        // Map cash to a value for the supplied scope
        .map(combo -> scopedCash(accountScope, combo))
        .reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  /**
   * Scans every combo key; there is no index by conid.
   */
  private Stream<ComboConID> combosFor(ContractID conid) {
    return cashByCombo.keySet()
        .stream()
        .filter(k -> matchesConidOf(conid, k));
  }

  /**
   * A null or invalid conid only asks whether cashByCombo has any key, ignoring scope; otherwise
   * true when any combo on the conid has an entry the scope includes.
   */
  public boolean hasCash(AccountScope scope, ContractID conid) {
    return conid == null || ContractID.INVALID_CONID.equals(conid)
      ? !cashByCombo.isEmpty()
      : combosFor(conid)
            .flatMap(CashAggregator.this::entriesFor)
            .anyMatch(entry -> isMatchingScope(scope, entry));
  }

  /**
   * Same null and invalid handling as hasCash; for a real combo, cashFor may first add an empty
   * map, which then answers false.
   */
  public boolean hasComboCash(AccountScope scope, ComboConID combo) {
    return combo == null || ContractID.INVALID_CONID.equals(combo.getConid())
        ? !cashByCombo.isEmpty()
        : cashFor(combo)
              .entrySet()
              .stream()
              .anyMatch(cash -> isEntryInScope(scope, cash));
  }

  public double cashValue(AccountScope accountScope, ComboConID combo) {
    // Returning early skips the empty-map insert that totalCash would make for an unseen combo.
    if (!cashByCombo.containsKey(combo)) return 0;

    BigDecimal cash = totalCash(combo, accountScope);
    ContractID conid = combo.getConid();
    // Converted with the currency recorded for the combo's conid; NaN if that currency or its rate
    // is missing.
    double translated = toBaseCurrency(conid, cash);
    return translated;
  }

  /**
   * Unlike cashValue, covers every combo on the conid and converts each matching scope entry
   * separately; one NaN conversion makes the whole sum NaN.
   */
  public double totalValue(AccountScope accountScope, ContractID conid) {
    DoubleStream translatedCash = cashByCombo.entrySet()
        .stream()
        .filter(combo2cash -> matchesConid(conid, combo2cash))
        .flatMap(CashAggregator::entriesOf)
        .filter(entry -> isInScope(accountScope, entry))
        .map(CashAggregator::getCash)
        .mapToDouble(cash -> convertCash(conid, cash));

    return translatedCash.sum();
  }

  /**
   * For example, cash 100 at a rate of 1.25 gives 125.0; a NaN rate also comes back as NaN.
   */
  private double toBaseCurrency(ContractID conid, BigDecimal cash) {
    Currency currency = currencies.get(conid);
    if (currency != null) {
      Double baseRate = exchangeRate(currency);
      return baseRate == null ? Double.NaN : cash.doubleValue()*baseRate;
    }
    else {
      LogWriter.Warn(this, new Object[]{"Missing currency for conid, can't read translated cash", conid});
      return Double.NaN;
    }
  }

  private Double exchangeRate(Currency currency) {
    Portfolio portfolio = tab.getPortfolio();
    Double rate = portfolio.rateFor(currency);
    if (rate != null && !Double.isNaN(rate))
      return rate;

    // The fallback is consulted only when the primary reports hasRates; otherwise the null or NaN
    // primary rate is returned as is.
    if (portfolio.hasRates()) {
      portfolio = portfolio.getFallback();
      if (portfolio != null) {
        rate = portfolio.rateFor(currency);
      }
    }

    return rate;
  }

  private double convertCash(ContractID conid, BigDecimal cash) {
    double translated = toBaseCurrency(conid, cash);
    return translated;
  }

  private static BigDecimal getCash(Map.Entry<AccountScope, BigDecimal> entry) {
    return entry.getValue();
  }

  private static boolean isInScope(AccountScope accountScope, Map.Entry<AccountScope, BigDecimal> entry) {
    return accountScope.includes(entry.getKey());
  }

  private static Stream<Map.Entry<AccountScope, BigDecimal>> entriesOf(Map.Entry<ComboConID, Map<AccountScope, BigDecimal>> combo2cash) {
    return combo2cash.getValue().entrySet().stream();
  }

  private static boolean matchesConid(ContractID forConid, Map.Entry<ComboConID, Map<AccountScope, BigDecimal>> entry) {
    return Objects.equals(forConid, entry.getKey().getConid());
  }

  private static boolean isEntryInScope(AccountScope scope, Map.Entry<AccountScope, BigDecimal> cash) {
    return scope.includes(cash.getKey());
  }

  private static boolean isMatchingScope(AccountScope accountScope, Map.Entry<AccountScope, BigDecimal> entry) {
    AccountScope scope = entry.getKey();
    return accountScope.includes(scope);
  }

  private Stream<Map.Entry<AccountScope, BigDecimal>> entriesFor(ComboConID combo) {
    return cashFor(combo).entrySet().stream();
  }

  private static boolean matchesConidOf(ContractID conid, ComboConID k) {
    return conid.equals(k.getConid());
  }

  private BigDecimal scopedCash(AccountScope accountScope, ComboConID combo) {
    return totalCash(combo, accountScope);
  }

  private Stream<ComboConID> entriesForConid(ContractID conid) {
    return combosFor(conid);
  }

  private boolean hasCurrency(Currency toCurrency, ContractID conid) {
    return toCurrency.equals(currencies.get(conid));
  }

  private static boolean isScopeMatch(AccountScope accountScope, Map.Entry<AccountScope, BigDecimal> scopedCash) {
    return accountScope.includes(scopedCash.getKey());
  }
}
