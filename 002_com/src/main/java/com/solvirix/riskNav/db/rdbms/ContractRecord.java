/*
 * Holds one contract's parameters for writing as a row of the contract table. The constructor
 * reads them from a ContractParameterITF and an optional EquityCountryEntry, and nothing changes
 * them afterwards; the getters only return the stored values. The futures link comes from the
 * underlying when the underlying is a future, otherwise from the contract itself when it is a
 * future, and is empty for anything else.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.DbUtils;

import java.math.BigDecimal;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;

public class ContractRecord
{
	private final ContractID contractId;
	private final ContractID underId;
	private final int primId;
	private final String symbol;
	private final ContractID futUnderId;
	private final Expiry futExpiry;
	private final String description;
	private final AssetType assetType;
	private final Expiry expiry;
	private final BigDecimal strike;
	private final Character right;
	private final String exStyle;
	private final long assetOrder;
	private final String currency;
	private final String countryCode;
	private final Integer regionCode;
	private boolean dividendProtected = false;

	/**
	 * Private, so callers build records through create.
	 */
	private ContractRecord(ContractParameterITF param, int primId, ContractID underId, String symbol, EquityCountryEntry eqCnt)
	{
		contractId = param.getConid();
		this.primId = primId;
		this.underId = underId;
		// Trims surrounding whitespace but keeps null as null, so a missing symbol still reads as
		// null after construction.
		this.symbol = symbol == null ? null : symbol.trim();

		ContractParameterITF under = param.getUnderlying();

		// The underlying wins over the contract itself: for a contract whose underlying is a FUT,
		// futUnderId is that future's conid and futExpiry its last trading date. A FUT contract
		// records its own conid and date. Every other case leaves both null.
		if (under != null && under.getAssetType() == AssetType.FUT)
		{
			futUnderId = under.getConid();
			futExpiry = under.getExtendedAttribute(ContractParameterDescriptors.LAST_TRADING_DATE);
		}
		else if (param.getAssetType() == AssetType.FUT)
		{
			futUnderId = param.getConid();
			futExpiry = param.getExtendedAttribute(ContractParameterDescriptors.LAST_TRADING_DATE);
		}
		else
		{
			futUnderId = null;
			futExpiry = null;
		}
		
		// div protected
		Boolean divPr = param.getExtendedAttribute(ContractParameterDescriptors.DIVIDEND_PROTECTED);
		// A missing DIVIDEND_PROTECTED attribute counts as false, the same as an explicit false.
		dividendProtected = divPr != null && divPr.booleanValue();

		description = param.getLabel();
		assetType = param.getAssetType();
		// Taken from the contract itself, so for a contract on a future this can differ from
		// futExpiry.
		expiry = param.getExtendedAttribute(ContractParameterDescriptors.LAST_TRADING_DATE);
		strike = param.getExtendedAttribute(ContractParameterDescriptors.STRIKE);

		right = param.getExtendedAttribute(ContractParameterDescriptors.RIGHT);
		// Exercise style is read only for option-like asset types and stays null for all others.
		exStyle = param.getAssetType().isLikeOption() ? param.getExtendedAttribute(ContractParameterDescriptors.EX_STYLE) : null;

		assetOrder = DbUtils.assetOrderOf(param);
		// The settlement currency attribute must be present, because calling toString on a null
		// value throws NullPointerException.
		currency = param.getExtendedAttribute(ContractParameterDescriptors.SETTLEMENT_CURRENCY).toString();

		// Without a country entry both values are null. countryCode comes from the entry's custom
		// country and regionCode from its getCountryCode value.
		countryCode = eqCnt == null ? null : eqCnt.getCustomCountry();
		regionCode = eqCnt == null ? null : eqCnt.getCountryCode();
	}

	public static ContractRecord create(ContractParameterITF param, int primId, ContractID underId, String symbol,
			EquityCountryEntry eqCnt)
	{
		// Passes every argument unchanged to the private constructor.
		return new ContractRecord(param, primId, underId, symbol, eqCnt);
	}

	/**
	 * @return the contractId
	 */
	public ContractID getContractId()
	{
		return contractId;
	}

	/**
	 * @return the underId
	 */
	public ContractID getUnderId()
	{
		return underId;
	}

	/**
	 * @return the primId
	 */
	public int getPrimId()
	{
		return primId;
	}

	/**
	 * @return the symbol
	 */
	public String getSymbol()
	{
		return symbol;
	}

	/**
	 * @return the futUnderId
	 */
	public ContractID getFutUnderId()
	{
		return futUnderId;
	}

	/**
	 * @return the futExpiry
	 */
	public Expiry getFutExpiry()
	{
		return futExpiry;
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @return the assetType
	 */
	public AssetType getAssetType()
	{
		return assetType;
	}

	/**
	 * @return the expiry
	 */
	public Expiry getExpiry()
	{
		return expiry;
	}

	/**
	 * @return the strike
	 */
	public BigDecimal getStrike()
	{
		return strike;
	}

	/**
	 * @return the right
	 */
	public Character getRight()
	{
		return right;
	}

	/**
	 * @return the exStyle
	 */
	public String getExStyle()
	{
		return exStyle;
	}

	/**
	 * @return the assetOrder
	 */
	public long getAssetOrder()
	{
		return assetOrder;
	}

	/**
	 * @return the currency
	 */
	public String getCurrency()
	{
		return currency;
	}

	/**
	 * @return the country
	 */
	public String getCountryCode()
	{
		return countryCode;
	}

	/**
	 * @return the regionCode
	 */
	public Integer getRegionCode()
	{
		return regionCode;
	}

	/**
	 * @return the dividendProtected
	 */
	public boolean getDividendProtected()
	{
		return dividendProtected;
	}
}
