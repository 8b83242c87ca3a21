/*
 * Numeric version of the underlying-price function. The base class parses the arguments, looks up
 * the position and falls back to the underlying position when the price is NaN. This class picks
 * the price, change or change percent by strategy id and returns it as a number, or null when no
 * value was found.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.model.tps.ContractPosition;

import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;

public class UnderPriceCommonNumUDF extends AbstractUnderPriceUDF
{

	/**
	 * Matched against the third argument. The base class passes 0 when that argument isn't an int,
	 * and any id other than 1 to 3 throws IllegalArgumentException.
	 */
	private static final int STRATEGY_PRICE = 1;
	private static final int STRATEGY_CHANGE = 2;
	private static final int STRATEGY_CHANGE_PERCENT = 3;

	@Override
	public String getName()
	{
		return "UnderPriceCommonNum";
	}

	@Override
	public String getDescription()
	{
		return "Returns the numeric underlying price / price change / price change percentage according to the strategy identifier";
	}

	@Override
	public Type getReturnType(Type[] paramTypes)
	{
		return new NumericType();
	}

	@Override
	public Type[] getParameterTypes()
	{
		return new Type[]
				{
				new NumericType(), // underlying contract identifier
				new StringType(), // position identifier of the underlying position
				new NumericType()
				// interpretation of the numeric value to either price, change or change percent
		};
	}

	@Override
	protected Object formatValue(ContractPosition underPrice, double priceValue)
	{
		// NaN marks "no value" and becomes null, so the cell is empty rather than showing NaN.
		if (Double.isNaN(priceValue))
			return null;
		return priceValue;
	}

	@Override
	protected double selectPrice(ContractPosition underPrice, int priceStrategyIdentifier)
	{
		// check if it is available
		if (underPrice == null || underPrice.isInvalidPriceCategory())
			return Double.NaN;

		switch (priceStrategyIdentifier)
		{
			case STRATEGY_PRICE:
				return underPrice.getPrice();

			case STRATEGY_CHANGE:
				return underPrice.getChange();

			case STRATEGY_CHANGE_PERCENT:
				return underPrice.getChangePercent();

			default:
				throw new IllegalArgumentException("Invalid strategy identifier: "+priceStrategyIdentifier);
		}
	}
}
