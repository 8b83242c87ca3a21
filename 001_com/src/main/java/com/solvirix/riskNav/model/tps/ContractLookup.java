package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioNotFoundException;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Finds the registered contracts of the price scans as {@link ContractPosition}s.
 */
public class ContractLookup {

	/** The registered contract, null for an unknown one. */
	public static ContractPosition lookup(ContractID conid) {
		// Only a contract the registry finds is wrapped, so every id-only look-up here returns
		// null for an unknown id rather than a position with no contract.
		TpsContract contract = TpsRegistry.find(conid);
		return contract == null ? null : new ContractPosition(contract);
	}

	public static ContractPosition getPosition(ContractID conid) {
		return lookup(conid);
	}

	/**
	 * Wraps the contract without a registry look-up, so ContractPosition can wrap a related or
	 * underlying contract it already holds.
	 */
	static ContractPosition positionOf(TpsContract contract) {
		return new ContractPosition(contract);
	}

	/** The contract of a portfolio's positions; one stands for all portfolios. */
	public ContractPosition find(ContractID conid, String portfolio) {
		// The portfolio is not used: every portfolio gets the same registered contract.
		return lookup(conid);
	}

	/**
	 * The contract as it stands in the scenario (the regular one for no scenario) among the
	 * portfolio's positions.
	 *
	 * @throws ScenarioNotFoundException for a scenario or contract the registry does not hold
	 */
	public ContractPosition getPosition(String scenario, String portfolio, ContractID conid) throws ScenarioNotFoundException {
		// Unlike the id-only look-ups, this one goes through a registry instance and never returns
		// null from its own code.
		return new ContractPosition(new TpsRegistry().getContract(scenario, portfolio, conid));
	}

	public ContractPosition findPosition(String scenario, String portfolio, ContractID conid) throws ScenarioNotFoundException {
		return getPosition(scenario, portfolio, conid);
	}

	public ContractPosition findContractPosition(String scenario, String portfolio, ContractID conid) throws ScenarioNotFoundException {
		return getPosition(scenario, portfolio, conid);
	}

	/** Market price of the contract, NaN for an unknown one. */
	public double getContractValue(ContractID conid) {
		ContractPosition position = lookup(conid);
		// NaN rather than null, so callers can use the result in arithmetic and get NaN for an
		// unknown contract.
		return position == null ? Double.NaN : position.getPrice();
	}

	/** The registered contracts by id. */
	public Map<ContractID, ContractPosition> getPositions() {
		// LinkedHashMap keeps the registry's iteration order for callers that list the positions.
		Map<ContractID, ContractPosition> positions = new LinkedHashMap<>();
		for (Map.Entry<ContractID, TpsContract> e : new TpsRegistry().handlesOf().entrySet()) {
			positions.put(e.getKey(), new ContractPosition(e.getValue()));
		}
		return positions;
	}

	/** Market price of the contract, null for an unknown one. */
	public Double getUnderlyingPrice(ContractID conid) {
		TpsContract contract = TpsRegistry.find(conid);
		// Boxed null for an unknown contract here, unlike the NaN of getContractValue and
		// getFallbackPrice.
		return contract == null ? null : contract.getPrice();
	}

	/** Mean underlying price the scans of the contracts on the underlying and expiry hold; NaN for none. */
	public Double getMeanPrice(ContractID underlying, Expiry expiry) {
		double sum = 0;
		int n = 0;
		for (TpsContract contract : new TpsRegistry().handlesOf().values()) {
			double price = contract.getUnderlyingPrice();
			// The underlying must not be null. A null expiry matches only contracts without an
			// expiry, and NaN prices are skipped, so 10, NaN and 14 give a mean of 12.
			if (underlying.equals(contract.getUnderlyingConid()) && Objects.equals(expiry, contract.getExpiry()) && !Double.isNaN(price)) {
				sum += price;
				n++;
			}
		}
		// With no matching contract the result is NaN, which is never 0/0 of an empty sum.
		return n == 0 ? Double.NaN : sum / n;
	}

	/** The price the contract's scans were computed at; NaN for an unknown contract. */
	public Double getFallbackPrice(ContractID conid) {
		TpsContract contract = TpsRegistry.find(conid);
		return contract == null ? Double.NaN : contract.getModelPrice();
	}

	public static ContractPosition find(ContractID conid) {
		return lookup(conid);
	}

	/** The contract multiplier, null for an unknown contract. */
	public Double getMultiplier(ContractID conid) {
		ContractPosition position = lookup(conid);
		return position == null ? null : position.getMultiplier();
	}

	/** The multiplier of a warrant: its contract multiplier. */
	public Double getWarrantMultiplier(ContractID conid) {
		return getMultiplier(conid);
	}

	/** The label a contract is looked up by. */
	public String getLookupKey(ContractID conid) {
		ContractPosition position = lookup(conid);
		// An unknown contract is keyed by its id's string form, so this method returns a key for
		// any id.
		return position == null ? String.valueOf(conid) : position.getLabel();
	}

	public String getCurrencyLabel(ContractID conid) {
		ContractPosition position = lookup(conid);
		// Null both for an unknown contract and for one without a currency.
		return position == null || position.getCurrency() == null ? null : position.getCurrency().getCode();
	}

	/** The combo position of the portfolio this contract is a leg of: the contract's own one. */
	public ContractPosition findCombo(ContractID conid, String portfolio) {
		// Because find ignores the portfolio, this is the contract's own position and not a combo
		// built from legs.
		return find(conid, portfolio);
	}

	/** The underlying of the contract among the portfolio's positions, null for none. */
	public ContractPosition getUnderlyingPosition(ContractID conid, String portfolio) {
		ContractPosition position = find(conid, portfolio);
		// hasUnderlying tests the underlying object, but the look-up goes by its id. The result is
		// also null when that id is not registered.
		return position == null || !position.hasUnderlying() ? null : lookup(position.getUnderlyingConid());
	}

	// The names the program's other files give the same look-ups.

	public static ContractPosition findPosition(ContractID conid) {
		return lookup(conid);
	}

	public static ContractPosition forContract(ContractID conid) {
		return lookup(conid);
	}

	public static ContractPosition lookupPosition(ContractID conid) {
		return lookup(conid);
	}

	public static ContractPosition findContract(ContractID conid) {
		return lookup(conid);
	}

	public static ContractPosition resolve(ContractID conid) {
		return lookup(conid);
	}

	public static ContractPosition getContractPosition(ContractID conid) {
		return lookup(conid);
	}

	public static ContractPosition getPositionById(ContractID conid) {
		return lookup(conid);
	}

	public static ContractPosition getContract(ContractID conid) {
		return lookup(conid);
	}

	public static ContractPosition findByConId(ContractID conid) {
		return lookup(conid);
	}

	/**
	 * The portfolio is ignored, the same as in find(conid, portfolio).
	 */
	public ContractPosition findPosition(ContractID conid, String portfolio) {
		return find(conid, portfolio);
	}
}
