package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;

import java.math.BigDecimal;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.IssuerITF;

/**
 * Immutable view of a contract's id and selected extended attributes, all read once when it is
 * built.
 */
public class ContractInfo {
	/** Construct */
	private ContractInfo(ContractParameterITF jFields) {
		conid = jFields.getConid();

		// Each attribute is cast to the type it is expected to have; a value of any other type
		// throws ClassCastException here.
		marketingName = (String) jFields.getExtendedAttribute(ContractParameterDescriptors.MARKETING_NAME);
		Boolean isRebate = (Boolean) jFields.getExtendedAttribute(ContractParameterDescriptors.REBATE_PRESENT);
		// A missing rebate attribute counts as false, so getRebatePresent never has to deal with
		// null.
		rebatePresent = Boolean.TRUE.equals(isRebate);
		// The knockout price, issuer and marketing name may be null when the attribute is absent.
		knockoutPrice = (BigDecimal) jFields.getExtendedAttribute(ContractParameterDescriptors.KNOCKOUT_PRICE);
		issuer = (IssuerITF) jFields.getExtendedAttribute(ContractParameterDescriptors.ISSUER);
	}
	/** Construct */
	public static ContractInfo of(ContractParameterITF jFields) {
		return new ContractInfo(jFields);
	}
	/** Contract id */
	public ContractID getConid() {
		return conid;
	}
	/** Marketing name */
	public String getMarketingName() {
		return marketingName;
	}
	/** Rebate present */
	public boolean getRebatePresent() {
		return rebatePresent;
	}
	/** Knockout price */
	public BigDecimal getKnockoutPrice() {
		return knockoutPrice;
	}
	/** Issuer */
	public IssuerITF getIssuer() {
		return issuer;
	}
	final private ContractID conid;
	final private String marketingName;
	final private boolean rebatePresent;
	final private BigDecimal knockoutPrice;
	final private IssuerITF issuer;
}
