/*
 * Captures a fixed snapshot of one contract's descriptive attributes from a ContractParameterITF:
 * its id, marketing name, rebate flag, knockout price and issuer. The static from method is the
 * only way to build one, and every field is final, so each getter returns what was read at
 * construction.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;

import java.math.BigDecimal;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.IssuerITF;

public class ContractInfo2
	{
	private final ContractID conid;
	private final String marketingName;
	private final boolean rebate;
	private final BigDecimal knockoutPrice;
	private final IssuerITF issuer;

	/**
	 * Each extended attribute is cast straight to its expected type, so an attribute of another
	 * type fails here with a ClassCastException. A null attribute leaves its field null.
	 */
	private ContractInfo2(final ContractParameterITF contractParameters)
		{
		this.conid = contractParameters.getConid();
		this.marketingName = (String) contractParameters.getExtendedAttribute(ContractParameterDescriptors.MARKETING_NAME);
		final Boolean isRebate = (Boolean) contractParameters.getExtendedAttribute(ContractParameterDescriptors.REBATE_PRESENT);
		// A null or absent rebate attribute becomes false rather than a null unboxing error.
		this.rebate = Boolean.TRUE.equals(isRebate);
		// A null knockout price or issuer is kept as null, and ExtraContractTable.insert writes a
		// SQL NULL for it.
		this.knockoutPrice = (BigDecimal) contractParameters.getExtendedAttribute(ContractParameterDescriptors.KNOCKOUT_PRICE);
		this.issuer = (IssuerITF) contractParameters.getExtendedAttribute(ContractParameterDescriptors.ISSUER);
		}

	public static ContractInfo2 from(final ContractParameterITF contractParameters)
		{
		return new ContractInfo2(contractParameters);
		}

	public ContractID getConid()
		{
		return this.conid;
		}

	public String getMarketingName()
		{
		return this.marketingName;
		}

	public boolean isRebate()
		{
		return this.rebate;
		}

	public BigDecimal getKnockoutPrice()
		{
		return this.knockoutPrice;
		}

	public IssuerITF getIssuer()
		{
		return this.issuer;
		}
	}
