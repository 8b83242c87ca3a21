package com.solvirix.riskNav.model;

/**
 * Implementation of weighted contract specifies a ContractKey and it's weight.
 */
public class WeightedContract
{
	/**
	 * Both fields are final, so a weighted contract does not change after it is built.
	 */
	private final ContractKey contract;
	private final double weight;


	/**
	 * CTOR accepting contract and it's weight
	 * 
	 * @param contract
	 * @param weight
	 */
	public WeightedContract(ContractKey contract, double weight)
	{
		this.contract = contract;
		this.weight = weight;
	}


	/**
	 * @return contract specified by this weighted contract
	 */
	public ContractKey getContract()
	{
		return contract;
	}


	/**
	 * @return the fixed weight
	 */
	public double getWeight()
	{
		return weight;
	}


	@Override
	public String toString()
	{
		// For example, weight 0.5 gives "(0.5)" followed by the contract's text; this throws if
		// the contract is null.
		return "(" + weight + ")" + contract.toString();
	}

}
