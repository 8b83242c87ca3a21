package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.driver.RiskContractSource;
import com.solvirix.riskNav.model.ContractStore;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psagg.ContractSourceIf;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;

import riskfeed.api.ContractParameterITF;
import riskfeed.api.ContractRiskITF;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;

import riskpstp.DynPsConstants.VolatilityScenario;
import riskpstp.PscanTransporterITF.DomainRangeSpec;

/**
 * The contracts the price scans know, by contract id: one for the regular scans and one per
 * contract and scenario for the scenario scans. A contract is registered when the feed delivers
 * it; one asked for before that is registered unresolved and takes the feed's data when it
 * arrives.
 */
public class TpsRegistry {

	/**
	 * Static, so every registry instance reads the same contracts; instances differ only in the
	 * portfolio handlesOf answers for.
	 */
	private static final Map<ContractID, TpsContract> contracts = new ConcurrentHashMap<>();

	private static final Map<String, Map<ContractID, TpsContract>> scenarios = new ConcurrentHashMap<>();

	/** Each portfolio's copies of the regular contracts, by contract id: they hold the scans of the portfolio's range. */
	private static final Map<String, Map<ContractID, TpsContract>> portfolios = new ConcurrentHashMap<>();

	/**
	 * Created on first use by requester(); read it only through that method, never directly.
	 */
	private static EnlargedScanRequester requester;

	/** The portfolio whose copies handlesOf answers; null for the regular contracts. */
	private final String portfolio;

	public TpsRegistry() {
		this(null);
	}

	private TpsRegistry(String portfolio) {
		this.portfolio = portfolio;
	}

	/** A contract id in a text. */
	private static final Pattern CONID = Pattern.compile("\\b\\d{1,9}\\b");

	/** The registered contract, null for an unknown one. */
	public static TpsContract find(ContractID conid) {
		// ConcurrentHashMap.get throws on a null key, so a null id is answered with null before
		// the look-up.
		return conid == null ? null : contracts.get(conid);
	}

	/** The registered contract, registered unresolved when unknown. */
	public static TpsContract createContract(ContractID conid) {
		// Atomic, so concurrent callers for one id all get the same unresolved instance. The id
		// must not be null.
		return contracts.computeIfAbsent(conid, id -> new TpsContract(id, null, null, null, null));
	}

	/**
	 * Registers the feed's contract for the tab, or resolves the one registered for it; the scans of
	 * a contract without any, and of its generic underlying without any (the volatility products'
	 * aggregation reads the underlying's), are asked of the price-scan server (they arrive through the requester).
	 */
	public static TpsContract contractOf(ContractRiskITF risk, TabCategory category) {
		ContractParameterITF param = risk.getContractParameter();
		// A newly created contract is still resolved on the next line, so a new contract and an
		// existing one end up in the same state.
		TpsContract contract = contracts.computeIfAbsent(param.getConid(), id -> new TpsContract(id, param, risk, category, null));
		contract.resolve(param, risk, category);
		// The portfolios' copies take the feed's data too; otherwise they would keep what they
		// held when they were copied.
		for (TpsContract copy : copiesOf(param.getConid()))
			copy.resolve(param, risk, category);
		TpsContract underlying = contract.getGenericUnderlying();
		// The underlying's scans are asked for before the contract's, since its aggregation reads
		// the underlying's.
		if (!underlying.hasPriceScan())
			requester().requestScan(underlying.getConid(), underlying.getConid(), DomainRangeSpec.DEFAULT.getMaxMove());
		if (!contract.hasPriceScan())
			requester().requestScan(underlying.getConid(), contract.getConid(), DomainRangeSpec.DEFAULT.getMaxMove());
		return contract;
	}

	/** Asks the scans of a (portfolio's) contract over the range when those it holds span another one (they arrive through the requester). */
	static void requestRange(TpsContract contract, double maxMove) {
		contract.range = maxMove;
		TheoreticalPriceSet tps = contract.getCategoryTps();
		PriceScan scan = tps == null ? null : tps.getPriceScan();
		// A contract that holds no scans yet is not asked for here; only the range is kept. A held
		// scan spanning 0.3 with 0.5 asked for triggers a request; differences up to 1e-9 count as
		// the same range.
		if (scan != null && !scan.isEmpty() && Math.abs(scan.getMaxX() - maxMove) > 1e-9 && contract.getGenericUnderlying() != null)
			requester().requestScan(contract.getGenericUnderlying().getConid(), contract.getConid(), maxMove);
	}

	/** The portfolios' copies of the regular contract. */
	static List<TpsContract> copiesOf(ContractID conid) {
		List<TpsContract> copies = new ArrayList<>();
		for (Map<ContractID, TpsContract> copy : portfolios.values())
			if (copy.containsKey(conid))
				copies.add(copy.get(conid));
		return copies;
	}

	/**
	 * Synchronized so that concurrent first callers share one requester rather than each creating
	 * its own.
	 */
	private static synchronized EnlargedScanRequester requester() {
		if (requester == null)
			requester = new EnlargedScanRequester();
		return requester;
	}

	/** The contract of the feed's static data (an underlying), registered when unknown. */
	static TpsContract contractOf(ContractParameterITF param, TabCategory category) {
		TpsContract contract = contracts.computeIfAbsent(param.getConid(), id -> new TpsContract(id, param, null, category, null));
		// Unlike the overload that takes a risk, this one resolves a contract only once; an
		// already resolved contract keeps its data.
		if (contract.isUnresolved())
			contract.resolve(param, null, category);
		return contract;
	}

	/** Registers the contract of a scenario's position as it stands in the scenario, with the scans the feed computed for it there. */
	public static TpsContract contractOf(String scenario, RiskPositionITF position, TabCategory category) {
		ContractRiskITF risk = position.getContractRisk();
		ContractParameterITF param = risk.getContractParameter();
		TpsContract contract = scenarios.computeIfAbsent(scenario, s -> new ConcurrentHashMap<>())
				.computeIfAbsent(param.getConid(), id -> new TpsContract(id, param, risk, category, scenario));
		// Applied on every call, so the feed's latest price set for the scenario replaces the one
		// held.
		contract.applyPriceSet(position.getExtendedAttribute(RiskPositionDescriptors.THEORETICAL_PRICE_SET));
		return contract;
	}

	public static TpsContract getContract(ContractID conid) {
		return find(conid);
	}

	/** The contract of a portfolio's positions: the portfolio's copy (the regular one for none), null for an unknown one. */
	public TpsContract getContract(ContractID conid, String portfolio) {
		TpsContract contract = find(conid);
		// The copy is made on the first ask for a portfolio and contract, and later asks get the
		// same copy. An unknown contract gets no copy.
		return contract == null || portfolio == null ? contract
				: portfolios.computeIfAbsent(portfolio, name -> new ConcurrentHashMap<>()).computeIfAbsent(conid, id -> contract.copy());
	}

	public TpsContract getTpsContract(ContractID conid, String portfolio) {
		return find(conid);
	}

	public TpsContract getTpsContract(ContractID conid) {
		return find(conid);
	}

	/** The contract as it stands in the scenario of a portfolio's positions (see getContract). */
	public TpsContract find(String scenario, String portfolio, ContractID conid) throws ScenarioNotFoundException {
		return getContract(scenario, portfolio, conid);
	}

	/**
	 * The contract as it stands in the scenario, the regular one for no scenario.
	 *
	 * @throws ScenarioNotFoundException for a scenario or contract the registry does not hold
	 */
	public TpsContract getContract(String scenario, String portfolio, ContractID conid) throws ScenarioNotFoundException {
		TpsContract contract;
		if (scenario == null) {
			contract = getContract(conid, portfolio);
		} else {
			// No fallback to the regular contract: a scenario that has not registered the contract
			// throws.
			Map<ContractID, TpsContract> inScenario = scenarios.get(scenario);
			contract = inScenario == null ? null : inScenario.get(conid);
		}
		if (contract == null)
			throw new ScenarioNotFoundException(scenario, conid);
		return contract;
	}

	/** The market price of a registered contract, null for an unknown one. */
	public Double getPrice(ContractID conid) {
		TpsContract contract = find(conid);
		return contract == null ? null : contract.getPrice();
	}

	public double priceOf(ContractID conid) {
		Double price = getPrice(conid);
		// NaN rather than null, so arithmetic on an unknown contract's price carries NaN instead
		// of throwing on unboxing.
		return price == null ? Double.NaN : price;
	}

	/** The regular contracts by id (the portfolio's copies, for a portfolio's registry). */
	public Map<ContractID, TpsContract> handlesOf() {
		// Creating the portfolio's map here makes the read-only view follow copies added later.
		return Collections.unmodifiableMap(portfolio == null ? contracts : portfolios.computeIfAbsent(portfolio, name -> new ConcurrentHashMap<>()));
	}

	/** A contract of the registry as its look-up hands it on: id, contract, contracts with a beta to it. */
	public static class Entry {

		private final ContractID conid;

		Entry(ContractID conid) {
			this.conid = conid;
		}

		public ContractID getContractId() {
			return conid;
		}

		/** The registered contract, null for an unknown one. */
		public TpsContract getContract() {
			return find(conid);
		}

		/** The contracts with a beta against this one (as reference contract), by id. */
		public Map<ContractID, Double> getContracts() {
			ContractStore store = Messages.getContractStore();
			// Empty when no store is set or the store has no entry for the id.
			return store == null || !store.containsContract(conid) ? Collections.<ContractID, Double>emptyMap() : store.getEntry(conid).asMap();
		}
	}

	public static Entry lookup(ContractID conid) {
		return new Entry(conid);
	}

	public TpsContract findTpsContract(ContractID conid) {
		return find(conid);
	}

	/** The contract of the positions under the key (see getContract). */
	public TpsContract findByKey(ContractID conid, String key) {
		return getContract(conid, key);
	}

	public TpsContract findTrade(ContractID conid, String key) {
		return getContract(conid, key);
	}

	public TpsContract findTradeByKey(ContractID conid, String key) {
		return getContract(conid, key);
	}

	/** The contract among the positions of an account in a contract family; one stands for all. */
	public TpsContract findTradeInFamily(String familyKey, String accountKey, ContractID conid) throws ScenarioNotFoundException {
		return find(conid);
	}

	public TpsContract getContractValue(ContractID conid) {
		return find(conid);
	}

	/** Whether a coordinated scan falls back to the plain price scan: contracts not like an option have no volatility to coordinate. */
	public static boolean fallbackFor(Contract.AssetType type) {
		return type == null || !type.isLikeOption();
	}

	/** The symbol of a registered contract, its id for an unknown one. */
	public String lookupSymbol(ContractID conid) {
		TpsContract contract = find(conid);
		return contract == null ? String.valueOf(conid) : contract.getSymbol();
	}

	/**
	 * Drops the scans of the scenario's contracts older than the stamp (a new subscription of the
	 * scenario starts at it); the portfolio is not needed, the registry holds one per contract.
	 */
	public void resetScans(Portfolio portfolio, String scenario, long stamp) {
		// A null or unknown scenario leaves everything as it is.
		Map<ContractID, TpsContract> inScenario = scenario == null ? null : scenarios.get(scenario);
		if (inScenario == null)
			return;
		for (TpsContract contract : inScenario.values()) {
			TheoreticalPriceSet tps = contract.getTheoreticalPriceSet();
			// Strictly older: scans stamped exactly at the stamp are kept.
			if (tps != null && tps.getTimeStamp() < stamp)
				contract.applyPriceSet(null);
		}
	}

	/** The label of an OSA scenario (its name or description) as the plot legend names it; other text with the ids of the registered contracts in it shown as their symbols. */
	public String resolveLabel(String text) {
		if (text == null)
			return null;
		OsaType osa = null;
		for (OsaType type : OsaType.values()) // the longest prefix: every OSA prefix starts with the regular one
			if (text.startsWith(type.getPrefix()) && (osa == null || type.getPrefix().length() > osa.getPrefix().length()))
				osa = type;
		if (osa != null)
			return osa.getLegendName();
		// Only standalone runs of 1 to 9 digits match: "A123" does not. Nine digits stay below the
		// int limit (999,999,999 < 2,147,483,647), so parseInt cannot overflow.
		Matcher m = CONID.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			TpsContract contract = find(new ContractID(Integer.parseInt(m.group())));
			// quoteReplacement keeps a "$" or "\" in a symbol literal. An id with no registered
			// contract is left as it was written.
			m.appendReplacement(sb, Matcher.quoteReplacement(contract == null ? m.group() : contract.getSymbol()));
		}
		return m.appendTail(sb).toString();
	}

	/** The feed's contract source of the tab. */
	public RiskContractSource createSource(Portfolio po, TabCategory category) {
		return new RiskContractSource(category);
	}

	/**
	 * The contract source of the tab for the volatility scenario: the coordinated scenarios' handlers,
	 * else the registered contracts' scans at the portfolio's scan range (NaN for none).
	 */
	public ContractSourceIf createSourceForScenario(Portfolio po, TabCategory category, VolatilityScenario scenario) {
		RiskContractSource source = createSource(po, category);
		if (scenario == VolatilityScenario.CoordinatedScenario)
			return new ClsVolCoordinatedHandler(this, source);
		if (scenario == VolatilityScenario.CoordinatedScenario2)
			return new ClsVolCoordinated2Handler(this, source, category);
		// With no portfolio, or no threshold set, the range is NaN.
		BigDecimal range = po == null ? null : po.getSubscriptionManager().getSettings().getThreshold();
		// A portfolio gets a registry of its own copies, so its range requests do not change the
		// regular contracts.
		return new TabPriceScanDriver(po == null ? this : new TpsRegistry(po.getName()), source, range == null ? Double.NaN : range.doubleValue(), category);
	}

	// The names the program's other files give the same look-ups.

	public static TpsContract findContract(ContractID conid) {
		return find(conid);
	}

	public static TpsContract lookupContract(ContractID conid) {
		return find(conid);
	}

	public static TpsContract lookupTpsContract(ContractID conid) {
		return find(conid);
	}

	public static TpsContract contract(ContractID conid) {
		return find(conid);
	}

	public static TpsContract contractFor(ContractID conid) {
		return find(conid);
	}

	public static TpsContract findConid(ContractID conid) {
		return find(conid);
	}

	public TpsContract findContract(ContractID conid, String portfolio) {
		return getContract(conid, portfolio);
	}

	public TpsContract resolve(ContractID conid, String portfolio) {
		return getContract(conid, portfolio);
	}
}
