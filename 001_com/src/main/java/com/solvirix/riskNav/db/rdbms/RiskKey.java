package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Strings;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.DbUtils;

import riskfeed.api.RiskPositionITF;

/**
 * Composite key of scenario risk, without the "size" field.
 */
public class RiskKey {

	private ComboConID comboConId;
	private String portfolio;
	private int scenarioId;
	private AccountKey info;

	/**
	 * The constructor
	 * @param conid
	 * @param portfolio
	 * @param info
	 */
	public RiskKey(ComboConID conid, String portfolio, AccountKey info) {
		// Scenario id 0 is used when no scenario is given.
		this(conid, portfolio, 0, info);
	}

	/**
	 * The constructor
	 * @param comboConId
	 * @param portfolio
	 * @param scenarioId
	 * @param info
	 */
	public RiskKey(ComboConID comboConId, String portfolio, int scenarioId,
			AccountKey info) {
		this.comboConId = comboConId;
		this.portfolio = portfolio;
		this.scenarioId = scenarioId;
		this.info = info;
	}

	public ContractID getContractId() {
		return comboConId.getConid();
	}

	/**
	 * @param comboConId the comboConId to set
	 */
	public void setComboConId(ComboConID comboConId) {
		this.comboConId = comboConId;
	}

	/**
	 * @return the portfolio
	 */
	public String getPortfolio() {
		return portfolio;
	}

	/**
	 * @param portfolio the portfolio to set
	 */
	public void setPortfolio(String portfolio) {
		this.portfolio = portfolio;
	}

	/**
	 * @return the scenarioId
	 */
	public int getScenarioId() {
		return scenarioId;
	}

	public String getAccount() {
		return Strings.notNull(info.getAccount().account());
	}

	public String getClearingName2() {
		return Strings.notNull(info.getClearing().getClearingName());
	}

	public String getModel() {
		return Strings.notNull(info.getSegment().getModelName());
	}

	public String getComboKey() {
		return comboConId.getComboKeyId();
	}

	public AccountKey getInfo() {
		return info;
	}

	public void setInfo(AccountKey info) {
		// A null account key is replaced by AccountKey.orDefault, so info is expected to stay
		// non-null for the getters below.
		info = AccountKey.orDefault(info);
		this.info = info;
	}

	/**
	 * Method hashCode
	 * @return int
	 */
	@Override
	public int hashCode() {
		// Hash follows toString, so any change to the string form also changes hashing; a key held
		// in a hash set must not be mutated through its setters.
		return this.toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return this.toString().equals(obj.toString());
	}

	/**
	 * @return the copy of this instance
	 */
	public RiskKey copy() {
	    // The new key shares the same combo id and account key objects; only the fields themselves
	    // are separate.
	    return new RiskKey(comboConId, portfolio, scenarioId, info);
	}

	/**
	 * @param scenarioId the scenarioId to set
	 * @return the clone with a substituted scenario id
	 */
	public RiskKey withScenarioId(int scenarioId) {
        RiskKey newRiskKey = copy();
        // Only the copy is changed; this key keeps its scenario id.
        newRiskKey.scenarioId = scenarioId;
        return newRiskKey;
	}

	@Override
	public String toString() {
		return comboConId + "/" + portfolio + "/" + scenarioId + "/" + info;
	}

	/**
	 * @return the risk key built from the SPI position, or the "empty" key if null
	 */
	public static RiskKey fromPosition(RiskPositionITF spiPosition, String portfolio) {
		// A null position still yields a key, with ComboConID.NULL and AccountKey.ALL, so callers
		// never receive null here.
		return spiPosition != null ?
				new RiskKey(DbUtils.getComboConId(spiPosition), portfolio, DbUtils.getAccountKey(spiPosition)) :
				new RiskKey(ComboConID.NULL, portfolio, AccountKey.ALL);
	}
}
