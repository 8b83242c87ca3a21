/*
 * Turns beta-store events into ContractStateStore events: a changed beta becomes an amount change,
 * a removed beta becomes a link change, and a bulk change becomes a contract update.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;

class EventForwarder implements BetaStoreListener
{
	final ContractStateStore owner;
	
	
	EventForwarder(ContractStateStore contractStateStore)
	{
		owner = contractStateStore;
	}
	

	@Override
	public void onBetaChanged(ContractID u, ContractID o, double beta)
	{
		owner.fireAmountChanged(u, o, beta);
	}


	@Override
	public void onBetaRemoved(ContractID u, ContractID o)
	{
		owner.fireLinkChanged(u, o);
	}


	@Override
	public void onBulkChanged(ContractID u)
	{
		owner.fireContractUpdated(u);
	}
}
