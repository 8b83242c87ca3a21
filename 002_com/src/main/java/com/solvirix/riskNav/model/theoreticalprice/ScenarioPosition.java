/*
 * Wraps a position size, a scenario price and a required contract as a PositionIf for aggregation.
 * The constructor derives a combo conid from the contract's conid and the given combo key id, and
 * logs a warning when the given scenario id differs from the contract's scenario key. Value
 * methods multiply size by multiplier and either the contract price or the scenario price.
 * Equality and hashing rest on the combo conid, the numeric size and the contract's scenario key.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;

import java.math.BigDecimal;
import java.util.Objects;

import psagg.PositionIf;

public class ScenarioPosition implements PositionIf {
	private final BigDecimal positionSize;
	private final double     scenarioPrice;
	private final TpsContract contract;
	private final ComboConID comboConid;
	private final String     scenarioId;
	
	public ScenarioPosition(BigDecimal positionSize, double scenarioPrice, TpsContract contract,
								                     String comboKeyId, String scenarioId) {
		this.positionSize = positionSize;
		this.scenarioPrice = scenarioPrice;
		this.contract = contract;
		this.scenarioId = scenarioId;
		
		// Rejects a missing contract before the combo conid is built from it, since every later
		// accessor dereferences the contract.
		if (contract == null)
			throw new NullPointerException("Missing contract!");
		comboConid = ComboConID.of(contract.getConid(), comboKeyId);
		// A mismatch is only logged; the position keeps the given scenario id, which
		// hasValidPricescan later uses to pick its check.
		if (!Objects.equals(scenarioId, contract.scenarioKey()))
			LogWriter.Warn(this, "Scenario mismatch in position!", contract.getConid(), this.scenarioId, contract.scenarioKey());
	}
	
	public String getScenarioId() {
		return scenarioId;
	}

	public String getParentComboKeyId() {
		// The combo key id identifies the parent combo instance of this position.
		return comboConid.getComboKeyId();
	}
	
	public ComboConID getComboConid() {
		return comboConid;
	}
	
	@Override
	public BigDecimal getPositionSize() {
		return positionSize;
	}
	
	/** A position of a size other than zero. */
	public boolean isNonEmptyPosition() {
		// A null size counts as empty, and so does a zero of any scale such as 0.00, because
		// signum ignores scale.
		return positionSize != null && positionSize.signum() != 0;
	}

	/** A common filter predicate. */
	public static boolean isNonEmpty(ScenarioPosition pos) {
		return pos != null && pos.isNonEmptyPosition();
	}
	
	/** Scenario price given at construction. */
	public double getScenarioPrice() {
		return scenarioPrice;
	}

	@Override
	public double getMultiplier() {
		return contract.getMultiplier();
	}

	public double getPrice() {
		return contract.getPrice();
	}
	
	public double getModelPrice() {
		return contract.getModelPrice();
	}
	
	public Currency getCurrency() {
		return contract.getCurrency();
	}

	/** Position value at the contract's price. */
	public double getValue() {
		// Example: size 10, multiplier 100 and price 2.5 give 10 * 100 * 2.5 = 2500.
		return positionSize.doubleValue() * getMultiplier() * getPrice();
	}
	
	/** Position value at the scenario price. */
	public double getScenarioValue() {
		return positionSize.doubleValue() * getMultiplier() * getScenarioPrice();
	}
	
	@Override
	public ContractID getConid() {
		return contract.getConid();
	}

	/**
	 * @return the contract id of the contract's generic underlying.
	 */
	public ContractID getGenericUltimateUnderid() {
		return contract.getGenericUnderlying().getConid();
	}
	
	public TpsContract getContract() {
		return contract;
	}

	@Override
	public Contract.AssetType getAssetType() {
		return contract.getAssetType();
	}
	
	@Override
	public boolean hasValidPricescan() {
		// Without a scenario id the contract only needs a price scan; with one, the contract's
		// valid-scan check decides.
		return contract != null && (scenarioId == null ? contract.hasPriceScan() :
													     contract.hasValidScan());
	}
	
	@Override
	public String toString() {
		return "s" + positionSize + " (v" + getValue() + ") "
							+ comboConid + " [" + contract.toString() 
							+ "]";
	}
	
	@Override
	public int hashCode() {
		// Sizes are compared with compareTo in equals, so 1 and 1.0 are equal and hash alike.
		return (positionSize.doubleValue() + "|" + comboConid.toString() + "|" + contract.scenarioKey()).hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ScenarioPosition))
			return false;
		ScenarioPosition pos = (ScenarioPosition) obj;
		
		// Ignores the scenario price and the scenario id field; compareTo makes sizes such as 2
		// and 2.00 equal, which the hash matches through doubleValue.
		return Objects.equals(comboConid, pos.comboConid) && positionSize.compareTo(pos.getPositionSize()) == 0
			&& Objects.equals(contract.scenarioKey(), pos.contract.scenarioKey());
	}

} // End class ScenarioPosition
