/*
 * Receives contract-level changes. ContractStateStore fires these for added, removed or
 * bulk-updated contracts and for changes between two contracts.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;

import java.util.EventListener;

public interface ContractListener extends EventListener
{
	void onContractAdded(ContractID tickerID);
	
	void onContractRemoved(ContractID tickerID);

	void onContractUpdated(ContractID tickerID);

	void onAmountChanged(ContractID c1, ContractID c2, double amount);

	void onLinkChanged(ContractID c1, ContractID c2);
}
