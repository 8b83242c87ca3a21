/*
 * Backs ContractStore.EMPTY. It reports nothing stored and nothing modified, getEntry returns
 * BetaStore.EMPTY, and adding listeners or removing contracts does nothing.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Collections;
import java.util.Set;

final class EmptyContractStore implements ContractStore
{
	@Override
	public BetaStore getEntry(ContractID tickerID)
	{
		return BetaStore.EMPTY;
	}


	@Override
	public String toXml()
	{
		// Returns null rather than empty XML.
		return null;
	}


	@Override
	public boolean isModified()
	{
		return false;
	}


	@Override
	public Set<ContractID> getContractIds()
	{
		return Collections.emptySet();
	}


	@Override
	public void addListener(ContractListener listener)
	{
	}


	@Override
	public boolean containsContract(ContractID tickerID)
	{
		return false;
	}


	@Override
	public void removeContract(ContractID cid)
	{
	}

}
