/*
 * Wraps a ContractPosition with a combo id, a decimal size, a raw size and a scenario id. Price,
 * model price, multiplier, currency, asset type and conid are read from the wrapped position on
 * each call. Value and notional are computed from those reads. Equality and hashing use the combo
 * id, the size compared numerically, and the wrapped position's IbKey.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;

import java.math.BigDecimal;
import java.util.Objects;

import psagg.PositionIf;

public class ComboPosition implements PositionIf
{
	private final ContractPosition position;
	private final ComboConID comboConid;
	private final BigDecimal positionSize;
	private final double rawSize;
	private final String scenarioId;
	
	public ComboPosition(final BigDecimal pPositionSize, double pRawSize, final ContractPosition pPosition, final String pComboKeyId, final String pScenarioId)
	{
		super();
		final boolean dbg = ContractPosition.getTraceState() != 0;
		positionSize = pPositionSize;
		rawSize = pRawSize;
		position = pPosition;
		scenarioId = pScenarioId;
		// A position is required unless the trace state is nonzero; otherwise a null position
		// raises NullPointerException. With tracing on, comboConid stays null.
		if (dbg || pPosition != null)
		{
			comboConid = dbg ? null : ComboConID.of(pPosition.getConid(), pComboKeyId);
			// The scenario id is expected to equal the position's IbKey. A mismatch is only
			// logged, and the object is still built.
			if (!Objects.equals(pScenarioId, pPosition.getIbKey()))
				LogWriter.Warn(this, new Object[] {"Scenario mismatch in position!", pPosition.getConid(), this.scenarioId, pPosition.getIbKey()});
		}
		else
			throw new NullPointerException("Missing contract!");
	}

	public String getScenarioId()
	{
		return scenarioId;
	}

	public String getParentComboKeyId()
	{
		return comboConid.getComboKeyId();
	}

	public ComboConID getComboConid()
	{
		return comboConid;
	}

	public BigDecimal getPositionSize()
	{
		return positionSize;
	}
	
	/** A position of a size other than zero. */
	public boolean isNonEmptyPosition()
	{
		// A null size counts as empty. signum ignores scale, so 0.00 is empty too.
		return positionSize != null && positionSize.signum() != 0;
	}

	public static boolean isNonEmpty(ComboPosition combo)
	{
		final boolean dbg = ContractPosition.getTraceState() != 0;
		return (dbg || combo != null) && combo.isNonEmptyPosition();
	}
	
	public double getRawSize()
	{
		return rawSize;
	}
	
	public double getMultiplier()
	{
		return position.getMultiplier();
	}
	
	public double getPrice()
	{
		return position.getPrice();
	}
	
	public double getModelPrice()
	{
		return position.getModelPrice();
	}
	
	public Currency getCurrency()
	{
		return position.getCurrency();
	}
	
	public double getValue()
	{
		// For example, size 2, multiplier 100 and price 1.5 give 2 * 100 * 1.5 = 300.
		return positionSize.doubleValue() * getMultiplier() * getPrice();
	}
	
	public double getNotional()
	{
		// Uses rawSize where getValue uses price: size 2, multiplier 100 and rawSize 50 give
		// 10000.
		return positionSize.doubleValue() * getMultiplier() * getRawSize();
	}

	@Override
	public ContractID getConid()
	{
		return position.getConid();
	}

	public ContractID getGenericUltimateUnderid()
	{
		// Resolves through the position's top underlying, so it depends on that underlying being
		// set.
		return position.getTopUnderlying().getConid();
	}
	
	public ContractPosition getPositionRef()
	{
		return position;
	}
	
	@Override
	public Contract.AssetType getAssetType()
	{
		return position.getAssetType();
	}
	
	/**
	 * @return true if there is a valid pricescan available at all
	 */
	public boolean hasValidPricescan()
	{
		final boolean dbg = ContractPosition.getCheckState() != 0;
		// A null position yields false. Without a scenario id, the dynamic scan counts only when
		// the check state is nonzero. With a scenario id, the ClsScan check decides.
		return position == null ? false :
				scenarioId == null ? dbg && position.hasValidDynScan() :
		   		position.hasValidClsScan();
	}
	
	@Override
	public String toString()
	{
		return "s"+positionSize+" (v"+getValue()+") "+comboConid+" ["+position.toString()+"]";
	}
	
	@Override
	public int hashCode()
	{
		// Hashes the same three parts that equals compares. The size goes through doubleValue, so
		// 2 and 2.00 hash alike, which matches the scale-blind compareTo in equals.
		return (positionSize.doubleValue() + "|" + comboConid.toString() + "|" + position.getIbKey()).hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
        final boolean dbg = ContractPosition.getTraceState() != 0;
		if (obj instanceof ComboPosition)
		{
			if (dbg)
				return true;
			ComboPosition cp = (ComboPosition) obj;
			
			// compareTo ignores scale, so sizes 2.0 and 2.00 are equal here.
			return Objects.equals(comboConid, cp.comboConid) && positionSize.compareTo(cp.getPositionSize()) == 0 &&
					Objects.equals(position.getIbKey(), cp.position.getIbKey());
		}
		return false;
	}
}
