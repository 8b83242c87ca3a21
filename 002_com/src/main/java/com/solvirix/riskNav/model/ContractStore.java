package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Set;

public interface ContractStore
{

	/**
	 * An empty ContractStore
	 */
	public static final ContractStore EMPTY = new EmptyContractStore();


	/**
	 * Obtains a existing beta store or creates a new one. Never returns null.
	 * 
	 * @param tickerID Used to identify underlying instrument key
	 * @return a BetaStore entry
	 */
	BetaStore getEntry(ContractID tickerID);


	/**
	 * @return the non-empty entries of this store as an xml definition
	 */
	public String toXml();


	/**
	 * True if the set of contracts or any entry has changed since the store was loaded.
	 */
	boolean isModified();


	/**
	 * retrieves the list of managed keys
	 * 
	 * @return List of all keys for existing BetaStore entries
	 */
	Set<ContractID> getContractIds();


	/**
	 * Unlike getEntry, this never creates an entry.
	 */
	boolean containsContract(ContractID tickerID);


	/**
	 * Register the listener for all contract changes
	 * 
	 * @param listener The listener which is registered
	 */
	void addListener(ContractListener listener);


	/**
	 * Removes the contract identified by the given id and fires contract removed
	 * 
	 * @param cid The contract id to pull out
	 */
	void removeContract(ContractID cid);
}
