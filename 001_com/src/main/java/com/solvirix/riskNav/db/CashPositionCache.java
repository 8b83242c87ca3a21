/*
 * Keeps per-combo cash totals for a portfolio and republishes them rolled up to the ultimate
 * underlying. Each position update stores realized plus unrealized cash under its combo id and
 * account scope. It also records which contracts sit under which ultimate underlying and remembers
 * each contract's settlement currency. Unless the owner is suspended, the update then sums the
 * cash of all linked combos in the same currency and publishes it with an fx rate. The query
 * methods read the same three maps, filtering stored scopes with AccountScope.includes and
 * translating amounts with the owner's fx rates.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.rdbms.RiskKey;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;

/**
 * This class keeps track of live cash values in a portfolio. From position
 * updates it collects combo ids, cash values, position links and settlement
 * currencies.
 * <p>
 * The content of the cache is this:
 * <ul>
 * <li>From cash updates on <b>combo positions</b>, the realized and unrealized
 * cash of each position key is kept by combo position.
 * <li>Each contract is linked to its ultimate underlying, so the cash of the
 * linked combos can be summed up for the underlying.
 * <li>The settlement currency of each contract, used to translate the cash.
 * </ul>
 */
public class CashPositionCache {

    /**
     * Supplies the suspension flag, the data manager that gives the risk source and fx rates, and
     * the publishCash sink.
     */
    final OsaPortfolio owner;

    /**
     * Maps a combo id to its account scopes and each scope's latest realized plus unrealized cash.
     * Each update replaces the value for its scope rather than adding to it.
     */
    private final Map<ComboConID, Map<AccountScope, BigDecimal>> comboCash = new HashMap<ComboConID, Map<AccountScope, BigDecimal>>();

    /**
     * Maps an ultimate underlying conid to the set of contract conids seen under it. The set
     * ignores repeats, and nothing here removes entries.
     */
    private final Map<ContractID, Set<ContractID>> contractLinks = new HashMap<ContractID, Set<ContractID>>();

    /**
     * Holds the settlement currency from each contract's most recent update, so a later update
     * overwrites it.
     */
    private final Map<ContractID, Currency> currencies = new HashMap<ContractID, Currency>();

    public CashPositionCache(OsaPortfolio owner) {
        this.owner = owner;
    }

    /**
     * Only cash values are dropped; contract links and currencies stay.
     */
    public void clearComboCash() {
        comboCash.clear();        
    }

    /**
     * Returns whether the stored cash changed. The result is computed the same way whether or not
     * publishing happens.
     */
    public boolean updatePosition(RiskPositionITF position) {
        final ContractParameterITF parameters = position.getContractRisk().getContractParameter();
        final AccountScope poskey = DbUtils.positionKeyOf(position);
        final ComboConID comboId = ComboConID.of(parameters.getConid(), position.getComboKey().getId());

        BigDecimal total = position.getExtendedAttribute(RiskPositionDescriptors.REALIZED_CASH).add(position.getExtendedAttribute(RiskPositionDescriptors.UNREALIZED_CASH));
        // put returns the previous value for this scope, or null the first time. Equality is
        // BigDecimal.equals, which also compares scale: an old 1.0 and a new 1.00 count as a
        // change. A first update of 0.00 also counts, since it is not equal to BigDecimal.ZERO.
        BigDecimal oldCash = comboCashMap(comboId).put(poskey, total);
        // a first update with zero cash doesn't count as a change
        boolean changed = !Objects.equals(total, oldCash) && (oldCash != null || !BigDecimal.ZERO.equals(total));

        ContractParameterITF ultimate = parameters.getGenericUltimateUnderlying();
        final ContractID ultimateId = ultimate.getConid();
        final String ultimateLabel = ultimate.getLabel();
        // The link and the currency are recorded before the rollup, so the rollup already includes
        // this combo and matches it against the currency just read.
        linkContract(ultimateId, comboId.getConid());

        Currency currency = parameters.getExtendedAttribute(ContractParameterDescriptors.SETTLEMENT_CURRENCY);
        currencies.put(comboId.getConid(), currency);

        // While suspended, cash, links and currencies are still stored; only publishing is
        // skipped.
        if (!owner.isSuspended()) {
            // Only linked contracts that settle in this position's currency are summed, so amounts
            // in different currencies are never mixed.
            BigDecimal allCash = sumLinkedCash(ultimateId, currency, poskey);
            RiskKey key = RiskKey.fromPosition(position, owner.getDataManager().getRiskSource());
            // The key built from the position is re-pointed at the ultimate underlying, keeping
            // the same combo key id. The published value therefore belongs to the underlying.
            key.setComboConId(ComboConID.of(ultimateId, key.getComboKeyId()));
            // The rate may be null or NaN when neither manager has one; it is passed on unchanged.
            Double rate = currencyRate(currency);
            owner.publishCash(key, currency, allCash.doubleValue(), rate, ultimateLabel);
        }
        return changed;
    }

    private void linkContract(ContractID ultimateId, ContractID conid) {
        Set<ContractID> set = contractLinks.get(ultimateId);
        if (set == null) {
            set = new HashSet<ContractID>();
            contractLinks.put(ultimateId, set);
        }
        set.add(conid);
    }

    /**
     * For an unseen combo id this creates and stores an empty map. Read paths that go through it
     * therefore add keys to comboCash.
     */
    private Map<AccountScope, BigDecimal> comboCashMap(ComboConID comboId) {
        return comboCash.computeIfAbsent(comboId, k -> new HashMap<AccountScope, BigDecimal>());
    }

    /**
     * Sums every stored scope that poskey includes, or BigDecimal.ZERO if none match. Example:
     * stored scopes A=10 and B=5 with a poskey that includes both give 15.
     */
    public BigDecimal getComboCash(ComboConID comboId, AccountScope poskey) {
        return comboCashMap(comboId).entrySet().stream().filter(e -> keyMatchesForCash(poskey, e)).map(Map.Entry::getValue).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /*
     * Sums the cash of all combos linked to the ultimate underlying that
     * settle in the given currency.
     */
    private BigDecimal sumLinkedCash(ContractID ultimateId, Currency currency, AccountScope poskey) {
        // Walks from the ultimate id to its linked conids in the same currency, then to every
        // combo id with that conid, then to its included cash. Example: underlying U links C1 in
        // USD and C2 in EUR; for USD only C1's combos count, say 7 + 3 = 10. An unknown underlying
        // gives ZERO.
        return contractLinks.getOrDefault(ultimateId, Collections.emptySet()).stream().filter(linkId -> sameCurrency(currency, linkId)).flatMap(this::streamForConid)
                .map(comboId -> cashOf(poskey, comboId)).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private Stream<ComboConID> streamComboIds(ContractID ultimateId) {
        return comboCash.keySet().stream().filter(comboId -> conidEquals(ultimateId, comboId));
    }

    /**
     * A null or invalid id only asks whether any combo cash is stored at all. Otherwise only
     * combos whose own conid equals the id are checked, not contracts linked to it.
     */
    public boolean hasCashFor(AccountScope poskey, ContractID ultimateId) {
        if (ultimateId == null || ContractID.INVALID_CONID.equals(ultimateId)) {
            return !comboCash.isEmpty();
        }
        return streamComboIds(ultimateId).flatMap(this::comboEntries).anyMatch(e -> keyMatchesForContract(poskey, e));
    }

    /**
     * Uses the same fallback for a null or invalid id; otherwise it is true when poskey includes
     * any stored scope of this combo.
     */
    public boolean hasComboCash(AccountScope poskey, ComboConID comboId) {
        if (comboId == null || ContractID.INVALID_CONID.equals(comboId.getConid())) {
            return !comboCash.isEmpty();
        }
        return comboCashMap(comboId).entrySet().stream().anyMatch(e -> keyMatchesForCombo(poskey, e));
    }

    /**
     * Returns 0 for a combo never stored, and NaN when its currency or rate is missing. The
     * containsKey check also keeps this call from inserting an empty map.
     */
    public double getTranslatedCash(AccountScope poskey, ComboConID comboId) {
        if (!comboCash.containsKey(comboId)) {
            return 0;
        }
        return translateCash(comboId.getConid(), getComboCash(comboId, poskey));
    }

    /**
     * Unlike sumLinkedCash, this only sums combos whose own conid equals ultimateId, translating
     * each amount with that conid's currency. One missing currency or rate makes the total NaN; no
     * matches give 0.
     */
    public double sumTranslatedCash(AccountScope poskey, ContractID ultimateId) {
        return comboCash.entrySet().stream().filter(e -> conidMatches(ultimateId, e)).flatMap(CashPositionCache::entryStream).filter(e -> keyMatches(poskey, e)).map(CashPositionCache::entryValue)
                .mapToDouble(cash -> translateAmount(ultimateId, cash)).sum();
    }

    /**
     * Multiplies the cash by the fx rate of the currency recorded for the conid. Example: 100 at
     * rate 1.1 gives about 110.0. A missing currency is logged and gives NaN, as does a missing
     * rate.
     */
    private double translateCash(ContractID ultimateId, BigDecimal cash) {
        Currency currency = currencies.get(ultimateId);
        if (currency != null) {
            Double rate = currencyRate(currency);
            return rate == null ? Double.NaN : cash.doubleValue() * rate;
        }
        LogWriter.Warn(this, new Object[]{"Missing currency for conid, can't read translated cash", ultimateId});
        return Double.NaN;
    }

    /**
     * The base manager is consulted only when the data manager's rate is null or NaN. The result
     * can still be null or NaN.
     */
    private Double currencyRate(Currency currency) {
        Portfolio factory = owner.getDataManager();
        Double rate = factory.getFxRate(currency);
        if (rate == null || Double.isNaN(rate)) {
            // no fx rate for the product is found, let's fall back to use base product portfolio.
            if (factory.hasBaseManager()) {
                Portfolio baseManager = factory.getBaseManager();
                if (baseManager != null) {
                    rate = baseManager.getFxRate(currency);
                }
            }

        }
        return rate;
    }

    private double translateAmount(ContractID ultimateId, BigDecimal cash) {
        return translateCash(ultimateId, cash);
    }

    private static BigDecimal entryValue(Map.Entry<AccountScope, BigDecimal> e) {
        return e.getValue();
    }

    private static boolean keyMatches(AccountScope poskey, Map.Entry<AccountScope, BigDecimal> e) {
        return poskey.includes(e.getKey());
    }

    private static Stream<Map.Entry<AccountScope, BigDecimal>> entryStream(Map.Entry<ComboConID, Map<AccountScope, BigDecimal>> e) {
        return e.getValue().entrySet().stream();
    }

    private static boolean conidMatches(ContractID ultimateId, Map.Entry<ComboConID, Map<AccountScope, BigDecimal>> e) {
        return Objects.equals(ultimateId, e.getKey().getConid());
    }

    private static boolean keyMatchesForCash(AccountScope poskey, Map.Entry<AccountScope, BigDecimal> e) {
        return poskey.includes(e.getKey());
    }

    private static boolean keyMatchesForCombo(AccountScope poskey, Map.Entry<AccountScope, BigDecimal> e) {
        return poskey.includes(e.getKey());
    }

    private static boolean keyMatchesForContract(AccountScope poskey, Map.Entry<AccountScope, BigDecimal> e) {
        return poskey.includes(e.getKey());
    }

    private Stream<Map.Entry<AccountScope, BigDecimal>> comboEntries(ComboConID comboId) {
        return comboCashMap(comboId).entrySet().stream();
    }

    private static boolean conidEquals(ContractID ultimateId, ComboConID comboId) {
        return ultimateId.equals(comboId.getConid());
    }

    private BigDecimal cashOf(AccountScope poskey, ComboConID comboId) {
        return getComboCash(comboId, poskey);
    }

    private Stream<ComboConID> streamForConid(ContractID linkId) {
        return streamComboIds(linkId);
    }

    private boolean sameCurrency(Currency currency, ContractID linkId) {
        return currency.equals(currencies.get(linkId));
    }

}
