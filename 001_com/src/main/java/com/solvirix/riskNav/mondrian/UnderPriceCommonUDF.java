/*
 * String version of the underlying-price function, with two strategies: 1 for price and 2 for
 * change. The base class does the lookup and the fallback to the underlying position. The chosen
 * value is formatted by the position, and the ellipsis text is shown when no value was found.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.RiskNavConstants;

import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;

public class UnderPriceCommonUDF extends AbstractUnderPriceUDF
{

	/**
	 * Any other id, including the 0 the base class uses for an unreadable argument, throws
	 * IllegalArgumentException.
	 */
	private static final int STRATEGY_PRICE = 1;
	private static final int STRATEGY_CHANGE = 2;

	@Override
	public String getName()
	{
		return "UnderPriceCommon";
	}

	@Override
	public String getDescription()
	{
		return "Returns underlying price";
	}

	@Override
	public Type getReturnType(Type[] parameterTypes)
	{
		return new StringType();
	}

	@Override
	public Type[] getParameterTypes()
	{
		return new Type[]
				{
				new NumericType(), // underlying contract identifier
				new StringType(), // position identifier of the underlying position
				new NumericType()
				// interpretation of the numeric value to either price or change
		};
	}

	@Override
	protected Object formatValue(ContractPosition underPrice, double priceValue)
	{
		// The placeholder keeps cells without a price readable, unlike the numeric version, which
		// returns null.
		if (Double.isNaN(priceValue))
			return RiskNavConstants.ellipsisText;
		if (underPrice == null)
			return Double.toString(priceValue);
		return underPrice.formatValue(priceValue);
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

			default:
				throw new IllegalArgumentException("Invalid strategy identifier: "+priceStrategyIdentifier);
		}
	}

}
