package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.spi.UserDefinedFunction;

/**
 * Base for the underlying-price functions: arguments are contract id, position key and strategy
 * id; subclasses choose and format the value.
 */
public abstract class AbstractUnderPriceUDF implements UserDefinedFunction
{

	private final ContractLookup tpsStore = Messages.getContractLookup();

	@Override
	public Object execute(Evaluator evaluator, Argument[] args)
	{
		Object arg0 = args[0].evaluateScalar(evaluator);
		ContractID cid = UdfArgs.toContractId(arg0);

		Object arg1 = args[1].evaluate(evaluator);

		Object arg2 = args[2].evaluateScalar(evaluator);
		// A missing or non-integer strategy becomes 0, which the shown subclasses reject with an
		// IllegalArgumentException.
		int priceStrategyIdentifier = UdfArgs.toIntOr(arg2, 0);

		ContractPosition underPrice = null;

		if (arg1 != null)
		{
			// An invalid contract id is treated like a missing position key, so the function
			// returns null.
			arg1 = UdfArgs.isValid(cid) ? arg1 : null;
			if (arg1 != null)
			{
				String posKey = arg1.toString();
				underPrice = tpsStore.find(cid, posKey);
				double priceValue = selectPrice(underPrice, priceStrategyIdentifier);

				// no price found: fall back to the underlying position
				if (Double.isNaN(priceValue) && (underPrice == null || !underPrice.hasUnderlying()))
				{
					underPrice = tpsStore.getUnderlyingPosition(cid, posKey);
					priceValue = selectPrice(underPrice, priceStrategyIdentifier);
				}

				// The position handed on may be null and the value NaN; formatValue must accept
				// both.
				return formatValue(underPrice, priceValue);
			}
		}
		return null;
	}

	/**
	 * Format the selected value according to the specific needs of the using UDF
	 * 
	 * @param underPrice
	 *            the position the value was taken from, may be null
	 * @param priceValue
	 *            the selected value
	 * @return the formatted value
	 */
	protected abstract Object formatValue(ContractPosition underPrice, double priceValue);

	/**
	 * Select the requested value for the underlying contract or future
	 * 
	 * @param underPrice
	 *            the underlying contract or future position
	 * @param priceStrategyIdentifier
	 *            the strategy to obtain the value
	 * @return the value
	 */
	protected abstract double selectPrice(ContractPosition underPrice, int priceStrategyIdentifier);

	@Override
	public String[] getReservedWords()
	{
		return null;
	}

	@Override
	public Syntax getSyntax()
	{
		return Syntax.Function;
	}

}
