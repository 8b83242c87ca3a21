/*
 * Keeps the latest feed report of each position for one product tab, in insertion order and keyed
 * by combo position key, and answers the tab's row, name, account, value and lookup queries over
 * them. All public methods that touch the map are synchronized on the store, so feed updates and
 * tab reads never see it half-changed. Positions reach callers as ScenarioPosition only through
 * toScenarioPosition, which pairs the feed size with the registry's contract for the tab's
 * portfolio name. Any entry whose contract that lookup does not return is skipped: it is left out
 * of sets and lists, and single lookups move on to the next match or end with null.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.ContractKey;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.alarm.AlarmKey;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioPosition;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import riskfeed.api.ComboKeyITF;
import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.IssuerITF;
import riskfeed.api.RiskPositionITF;

/**
 * The positions of one product tab, as last reported by the feed: one entry per combo position key.
 * It is the tab's data source and answers the row, name and account lookups over its positions.
 */
public class PortfolioStore implements TabDataSource {

	/**
	 * Supplies the portfolio name, tab category and owner used for registry lookups and load
	 * state.
	 */
	private final ProductPortfolio tab;
	/**
	 * Insertion order means find, getAccountOf and getAccount return the earliest-added match;
	 * putting an existing key replaces the value but keeps its place.
	 */
	private final Map<ComboPositionKey, RiskPositionITF> positions = new LinkedHashMap<>();

	public PortfolioStore(ProductPortfolio tab) {
		this.tab = tab;
	}

	/** Takes the latest state of the position; its contract is registered for the price scans (a scenario's, as it stands in the scenario, too) */
	public synchronized void updatePosition(RiskPositionITF rp) {
		// A later report under the same key overwrites the earlier one, so the map holds one entry
		// per key.
		positions.put(ComboPositionKey.fromPosition(rp), rp);
		TpsRegistry.contractOf(rp.getContractRisk(), tab.getTabCategory());
		// Only portfolio names that OsaType recognises get the second, name-qualified
		// registration.
		if (OsaType.isOsaPortfolioName(tab.getPortfolioName()))
			TpsRegistry.contractOf(tab.getPortfolioName(), rp, tab.getTabCategory());
	}

	/** Removes the combo position of the scope; @return true if it was held */
	public synchronized boolean removeCombo(ComboConID comboConId, AccountScope scope) {
		// Removing through the key set drops the map entries; every key with that combo and
		// exactly that scope goes, for example one per leg contract, and the result is true if at
		// least one went.
		return positions.keySet().removeIf(key -> key.getComboConId().equals(comboConId) && key.getCategory().equals(scope));
	}

	public synchronized void reset() {
		// Only the map is cleared; registry registrations made in updatePosition are left as they
		// are.
		positions.clear();
	}

	/** @return true if the combo is held, but by none of its positions for the account and clearing */
	public synchronized boolean isUnmatched(ComboConID comboConId, Account account, Clearing clearing) {
		// Gathers the scope of every key that carries the combo. If the combo is held only under
		// account A and account B is asked, the list is non-empty and nothing matches, so the
		// result is true; if the combo is not held at all, the result is false.
		List<AccountScope> scopes = positions.keySet().stream()
				.filter(key -> key.getComboConId().equals(comboConId))
				.map(ComboPositionKey::getCategory)
				.collect(Collectors.toList());
		return !scopes.isEmpty() && scopes.stream().noneMatch(scope ->
				account.matchesAccount(scope.getAccount()) && clearing.includes(scope.getClearing()));
	}

	/** Hands each held contract of the given contract (itself or the legs under it) to the selector */
	public synchronized void select(ContractID conId, Consumer<ContractID> selector) {
		// The contract matches on its own conid or on its ultimate underlying's. The ids are
		// deduplicated and collected before the selector runs, so each contract is handed over
		// once even when several accounts hold it.
		positions.values().stream()
				.map(PortfolioStore::contractOf)
				.filter(cp -> conId.equals(cp.getConid()) || conId.equals(underlyingOf(cp)))
				.map(ContractParameterITF::getConid)
				.distinct()
				.collect(Collectors.toList())
				.forEach(selector);
	}

	/** @return true if the selection is kept in the secondary portfolio's model too (sub-groups) */
	public boolean usesSecondary() {
		// Not synchronized: it reads only the tab's owner and never touches the map.
		Portfolio owner = tab.getOwner();
		return owner != null && owner.isSubGroup();
	}

	/** @return true if a non-empty position in the contract is held */
	public synchronized boolean hasPosition(ContractID conId) {
		return positions.values().stream()
				.anyMatch(rp -> rp.isNonEmptyPosition() && conId.equals(contractOf(rp).getConid()));
	}

	/** @return the 'all' row, then the underlying rows of the given contracts' positions matching the account and filter */
	public synchronized List<Underlying> getRows(Account account, ModelSelection filter, Stream<ContractID> contracts) {
		// The stream can be consumed only once, so it is gathered into a set that every entry is
		// tested against.
		Set<ContractID> ids = contracts.collect(Collectors.toSet());
		// Entries must match the contract ids, the account and the filter; positions without a
		// generic ultimate underlying are dropped, and the rest are sorted after the 'all' row.
		return Messages.prepend(Underlying.ALL, positions.entrySet().stream()
				.filter(e -> ids.contains(e.getKey().getConid())
						&& account.matchesAccount(e.getKey().getCategory().getAccount())
						&& filter.includes(e.getKey().getCategory().getAccountFilter()))
				.map(e -> contractOf(e.getValue()).getGenericUltimateUnderlying())
				.filter(u -> u != null)
				.map(u -> new Underlying(u.getConid(), u.getLabel()))
				.sorted());
	}

	/** @return labels of the given underlyings */
	public synchronized List<String> getUnderlyingNames(Stream<ContractID> underlyings) {
		return getPositionRows(underlyings).stream().map(Underlying::getLabel).collect(Collectors.toList());
	}

	/** @return rows of the given underlyings, labelled as the feed names them */
	public synchronized List<Underlying> getPositionRows(Stream<ContractID> underlyings) {
		Set<ContractID> ids = underlyings.collect(Collectors.toSet());
		// Each underlying appears once, through Underlying's equality, in Underlying's natural
		// order.
		return positions.values().stream()
				.map(rp -> contractOf(rp).getGenericUltimateUnderlying())
				.filter(u -> u != null && ids.contains(u.getConid()))
				.map(u -> new Underlying(u.getConid(), u.getLabel()))
				.distinct()
				.sorted()
				.collect(Collectors.toList());
	}

	/** @return names of the accounts holding positions under the given underlyings */
	public synchronized List<String> getAccountNames(Stream<ContractID> underlyings) {
		Set<ContractID> ids = underlyings.collect(Collectors.toSet());
		// The TreeSet removes repeated display names and sorts them in String order before they
		// are copied into a list.
		return positions.entrySet().stream()
				.filter(e -> ids.contains(underlyingOf(contractOf(e.getValue()))))
				.map(e -> e.getKey().getCategory().getAccount().displayName())
				.collect(Collectors.toCollection(TreeSet::new))
				.stream().collect(Collectors.toList());
	}

	/** @return true if the account holds a position of the issuer */
	public synchronized boolean hasIssuer(Account account, IssuerITF issuer) {
		// Issuer match is by issuer id, so a position with no issuer attribute never counts.
		return positions.entrySet().stream().anyMatch(e -> isOfIssuer(e.getValue(), issuer)
				&& account.matchesAccount(e.getKey().getCategory().getAccount()));
	}

	/** @return the account of a position of the issuer, null if none is held */
	public synchronized Account getAccountOf(IssuerITF issuer) {
		return positions.entrySet().stream().filter(e -> isOfIssuer(e.getValue(), issuer))
				.map(e -> e.getKey().getCategory().getAccount()).findFirst().orElse(null);
	}

	/** @return true if no non-empty position of the issuer is held */
	public synchronized boolean isUnreferenced(IssuerITF issuer) {
		// A null issuer matches nothing, so the result is then true.
		return positions.values().stream().noneMatch(rp -> rp.isNonEmptyPosition() && isOfIssuer(rp, issuer));
	}

	/** @return true if a non-empty position is held */
	public synchronized boolean hasMatch() {
		return positions.values().stream().anyMatch(RiskPositionITF::isNonEmptyPosition);
	}

	// ---------------------------------------------------------------------------------
	// TabDataSource
	// ---------------------------------------------------------------------------------

	@Override
	public synchronized ScenarioPosition getPositionByContract(ContractID conid) {
		// Returns the earliest position in the contract whose registry contract is found, from any
		// account or combo; null if none.
		return find(key -> key.getConid().equals(conid));
	}

	@Override
	public synchronized ScenarioPosition getComboPosition(AccountScope cat, ComboConID comboConid) {
		return find(key -> key.getCategory().equals(cat) && key.getComboConId().equals(comboConid));
	}

	@Override
	public synchronized ScenarioPosition getPosition(AccountScope cat, ContractID conid) {
		// The scope only has to include the key's scope, so a broad scope can match a narrower
		// account's position.
		return find(key -> cat.includes(key.getCategory()) && key.getConid().equals(conid));
	}

	/** The account and contract of each position */
	public synchronized Set<ContractKey> getContractKeys() {
		Set<ContractKey> keys = new HashSet<>();
		for (ComboPositionKey key : positions.keySet()) {
			// Built from the raw account string; the set collapses one account and contract held
			// in several combos into one key.
			keys.add(new ContractKey(key.getCategory().getAccount().account(), key.getConid()));
		}
		return keys;
	}

	@Override
	public synchronized Set<ScenarioPosition> getAllPositions() {
		return collect(key -> true);
	}

	@Override
	public synchronized Set<ScenarioPosition> getPositions(AccountScope cat) {
		return collect(key -> cat.includes(key.getCategory()));
	}

	@Override
	public synchronized boolean hasContract(ContractID conid) {
		// Same match as select: the contract itself or any contract whose ultimate underlying it
		// is.
		return positions.values().stream().map(PortfolioStore::contractOf)
				.anyMatch(cp -> conid.equals(cp.getConid()) || conid.equals(underlyingOf(cp)));
	}

	@Override
	public boolean isLoaded() {
		Portfolio owner = tab.getOwner();
		return owner != null && owner.isLoaded();
	}

	/** Value of the combo's positions in the scope, at their contracts' prices */
	@Override
	public synchronized double getComboValue(AccountScope cat, ComboKeyITF combo) {
		// Combo key ids are compared with Objects.equals, so a null combo id matches keys whose id
		// is null.
		return collect(key -> key.getCategory().equals(cat)
				&& Objects.equals(key.getComboConId().getComboKeyId(), combo.getId()))
				.stream().mapToDouble(ScenarioPosition::getValue).sum();
	}

	/** The cost of the held positions in the position's contract (in its combo, where it names one): average cost times size times multiplier */
	public synchronized double getCost(ScenarioPosition position) {
		// A null parent combo key id means the position's contract is summed across all combos. A
		// null present value becomes NaN, so one missing cost makes the sum NaN: 100 plus a
		// missing cost gives NaN, not 100.
		String comboKeyId = position.getParentComboKeyId();
		return positions.entrySet().stream()
				.filter(e -> e.getKey().getConid().equals(position.getConid())
						&& (comboKeyId == null || comboKeyId.equals(e.getKey().getComboConId().getComboKeyId())))
				.map(e -> DbUtils.presentValueOf(e.getValue(), false))
				.mapToDouble(cost -> cost == null ? Double.NaN : cost).sum();
	}

	/** Quantity of the combo in the scope for its trade, measured as getComboValue measures it */
	public synchronized double getRatio(AccountScope cat, ComboConID comboConId) {
		// Unlike getComboValue, this matches the whole combo id and the exact scope.
		return collect(key -> key.getCategory().equals(cat) && key.getComboConId().equals(comboConId))
				.stream().mapToDouble(ScenarioPosition::getValue).sum();
	}

	/** The held positions of the alarm's contract within its account scope, per account scope */
	public synchronized Map<AccountScope, List<ScenarioPosition>> getLegs(AlarmKey position) {
		AccountScope scope = position.getAccountScope();
		Map<AccountScope, List<ScenarioPosition>> legs = new LinkedHashMap<>();
		for (Map.Entry<ComboPositionKey, RiskPositionITF> e : positions.entrySet()) {
			ComboPositionKey key = e.getKey();
			// Keys in another contract, or in scopes the alarm's scope does not include, are
			// skipped.
			if (!key.getConid().equals(position.getConId()) || !scope.includes(key.getCategory())) continue;
			ScenarioPosition pos = toScenarioPosition(e);
			// A scope gets a list only once one of its legs converts, so no scope maps to an empty
			// list.
			if (pos != null) legs.computeIfAbsent(key.getCategory(), k -> new ArrayList<>()).add(pos);
		}
		return legs;
	}

	@Override
	public synchronized Account getAccount(String account) {
		// First key, in insertion order, whose account string equals the argument; null if none.
		return positions.keySet().stream().map(key -> key.getCategory().getAccount())
				.filter(a -> Objects.equals(a.account(), account)).findFirst().orElse(null);
	}

	@Override
	public synchronized Set<ModelSelection> getAccounts() {
		// Each distinct account filter once; no order is kept.
		return positions.keySet().stream().map(key -> key.getCategory().getAccountFilter())
				.collect(Collectors.toSet());
	}

	@Override
	public synchronized int getCount() {
		return positions.size();
	}

	@Override
	public synchronized boolean isEmpty() {
		return positions.isEmpty();
	}

	// ---------------------------------------------------------------------------------
	// helpers
	// ---------------------------------------------------------------------------------

	private ScenarioPosition find(Predicate<ComboPositionKey> test) {
		// Not synchronized itself: callers already hold the store's lock. Entries whose contract
		// is not in the registry are passed over, so the first convertible match wins.
		return positions.entrySet().stream().filter(e -> test.test(e.getKey()))
				.map(this::toScenarioPosition).filter(Objects::nonNull)
				.findFirst().orElse(null);
	}

	private Set<ScenarioPosition> collect(Predicate<ComboPositionKey> test) {
		// Same filtering as find, but every convertible match is gathered into a set.
		return positions.entrySet().stream().filter(e -> test.test(e.getKey()))
				.map(this::toScenarioPosition).filter(Objects::nonNull)
				.collect(Collectors.toSet());
	}

	/** The position at its contract's current price (the portfolio's copy of the contract); null while the contract is not in the registry */
	private ScenarioPosition toScenarioPosition(Map.Entry<ComboPositionKey, RiskPositionITF> e) {
		// Looked up under both the position's conid and the tab's portfolio name.
		TpsContract contract = Messages.getTpsRegistry().getContract(e.getKey().getConid(), tab.getPortfolioName());
		if (contract == null) return null;
		// The size comes from the feed report, the price from the registry contract, and the combo
		// key id from the map key.
		return new ScenarioPosition(e.getValue().getPositionSize(), contract.getPrice(), contract,
				e.getKey().getComboConId().getComboKeyId(), contract.scenarioKey());
	}

	private static ContractParameterITF contractOf(RiskPositionITF rp) {
		return rp.getContractRisk().getContractParameter();
	}

	private static ContractID underlyingOf(ContractParameterITF cp) {
		// Contracts without an ultimate underlying give null, which never equals a requested id.
		ContractParameterITF u = cp.getGenericUltimateUnderlying();
		return u == null ? null : u.getConid();
	}

	private static boolean isOfIssuer(RiskPositionITF rp, IssuerITF issuer) {
		// The instanceof test rejects a missing or differently typed issuer attribute before the
		// ids are compared.
		Object held = contractOf(rp).getExtendedAttribute(ContractParameterDescriptors.ISSUER);
		return held instanceof IssuerITF && issuer != null
				&& Objects.equals(((IssuerITF) held).getIssuerId(), issuer.getIssuerId());
	}
}
