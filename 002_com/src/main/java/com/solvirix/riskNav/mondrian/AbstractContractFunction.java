package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioNotFoundException;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;

import mondrian.olap.Syntax;
import mondrian.spi.UserDefinedFunction;

/**
 * 
 * <b>AbstractContractFunction<b> is a basic class for contract related functions. It provides simple methods 
 * to find the contracts of given combination. It also keeps the contract registry once it has been looked up.
 *     
 */
public abstract class AbstractContractFunction implements UserDefinedFunction{

	private TpsRegistry store;

	protected TpsRegistry getStore() {
		// Lookup is retried on each call until a registry is found; after that it is kept.
		if (store == null) store = Messages.getRegistry();
		return store; 
	}

	/**
	 * Returns null when the registry is unavailable or the contract id is not positive.
	 */
	protected TpsContract findTrade(ContractID conid, String key) {
		TpsContract result = null;
		TpsRegistry strge = getStore();				// the registry may not be available yet
		if (strge != null && UdfArgumentParser.isPositiveContract(conid)) result = strge.findTrade(conid,key);
		return result;
	}

	protected TpsContract findTradeSafe(String contractFamilyKey, String clientAccountKey, ContractID conid) {
		TpsContract result = null;
		TpsRegistry strge = getStore();				// the registry may not be available yet
		// A missing scenario is treated as no trade, so callers receive null rather than an
		// exception.
		if (strge != null && UdfArgumentParser.isPositiveContract(conid)) try {
			result = getStore().findTradeInFamily(contractFamilyKey, clientAccountKey, conid);
		}
		catch (ScenarioNotFoundException snfe) {
			// null is returned when the scenario is missing
		}
		return result;
	}

	/**
	 * Looks up by contract id alone, with the same null rules as findTrade.
	 */
	protected TpsContract getTrade(ContractID conid) {
		TpsContract result = null;
		TpsRegistry strge = getStore();
		if (strge != null && UdfArgumentParser.isPositiveContract(conid)) result = strge.findContract(conid);
		return result;
	}

	protected TpsContract findTradeKeyed(ContractID conid, String key) {
		TpsContract result = null;
		TpsRegistry strge = getStore();
		if (strge != null && UdfArgumentParser.isPositiveContract(conid)) result = strge.findTradeByKey(conid, key);
		return result;
	}

	// returns the stored value, or null if none is found
	protected Double getTradeValue(ContractID conid) {
		Double result = null;
		TpsRegistry strge = getStore();
		if (strge != null && UdfArgumentParser.isPositiveContract(conid)) result = strge.getPrice(conid);
		return result;
	}

	@Override
	public String[] getReservedWords() {
		return null;
	}

	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}
}
