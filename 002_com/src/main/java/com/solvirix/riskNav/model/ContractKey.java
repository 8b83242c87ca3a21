/*
 * Immutable pair of a name and a ContractID used as a lookup key. The hash is computed once in the
 * constructor. EMPTY carries the invalid id, so isInvalid returns true for it.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Objects;

/**
 * 
 * This class is intended to be immutable since hashCode() is cached over its member's name and contractId values
 *
 */
public class ContractKey
{
	public static final ContractKey EMPTY = new ContractKey("", ContractID.INVALID_CONID);

	private final String name;
	private final ContractID contractId;
	private final int hashCache;

	public ContractKey(String name, ContractID contractId)
	{
		this.name = name;
		this.contractId = contractId;
		
		// The hash is taken from the text name_contractId. This means contractId must not be null,
		// while a null name simply becomes the text null.
		hashCache = (this.name + "_" + this.contractId.toString()).hashCode();
	}

	public String getName()
	{
		return name;
	}

	public ContractID getContractId()
	{
		return contractId;
	}
	
    
	@Override
	public int hashCode()
	{
		return hashCache;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ContractKey)
		{
			ContractKey other = (ContractKey) obj;
			// Keys are equal only when their ids are equal and their names are equal, and two null
			// names count as equal.
			return contractId.equals(other.contractId) && Objects.equals(name, other.name);
		}
		return false;
	}
	
	public boolean isInvalid()
	{
		return ContractID.INVALID_CONID.equals(contractId);
	}
	
    @Override
	public String toString()
	{
		return name + "/" + contractId.toString();
	}

}
