package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.contract.OptionContract;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;

import java.math.BigDecimal;

import psagg.ContractParameterIf;

import riskenv.ia.StudySnapshot;

/** Implements parameter interfaces needed by analytics */
class ContractParamAdapter implements ContractParameterIf {
	// members

	final StudySnapshot.Contract contract;
    final PriceScanResolver owner;
	
	
	/** Construct adapter for a particular snapshot contract */
	ContractParamAdapter(PriceScanResolver resolver, StudySnapshot.Contract contract) {
		this.contract = contract;
		this.owner = resolver;
	}
	
	
	// output
	
    @Override public ContractID getConid()                     { return contract.conid(); } 																	/** Contract ID */
    @Override public Currency getCurrency()                     { return contract.currency(); } 																/** Currency ID */
    public Currency getForeignCurrency()                        { return null; } 																				/** Foreign currency: none */
    @Override public BigDecimal getStrike()                     { return contract.strike(); } 																/** For options, strike price */
    /**
     * A null multiplier counts as 1.
     */
    @Override public double getMultiplier()                     { return contract.multiplier()==null? 1. : contract.multiplier().doubleValue(); } 			/** Contract multiplier, 1 if not set */
    @Override public Expiry getExpiry()                         { return contract.lastTradingDate(); } 														/** Last trading date */
    /**
     * Any right other than CALL, including null, maps to Put.
     */
    @Override public ContractParameterIf.Right getRight()       { return contract.right()==OptionContract.Right.CALL? ContractParameterIf.Right.Call : ContractParameterIf.Right.Put; } 	/** For options, the right of the contract (P/C) */
    public String getLabel()                                   { return contract.label(); } 																	/** unique label */
    /**
     * Both branches return the same underlying id.
     */
    @Override public ContractID getUnderlyingConid()            { return contract.type().isDerivative()? contract.underid() : contract.underid(); }			/** Contract ID for underlying */
    @Override public Contract.AssetType getAssetType()          { return contract.type(); } 																	/** What kind of asset is behind this? */
    @Override public double getCorrelation()                    { return Double.NaN; } 																		/** Correlation to underlying: not available */

    /** {@inheritDoc} */
	@Override public double getBeta(ContractID conid) {
		return Double.NaN;
	}
 	
	@Override public ContractParameterIf getGenericUltimateUnderlying() {
		ContractParameterIf cp = this;
		while (cp != null && cp.getAssetType().isDerivative() && (cp = owner.getContractParam(cp.getUnderlyingConid())) != null);
		return cp;
	}

	@Override
	public boolean hasEconomicValueRule() {
		return false;
	}

}
