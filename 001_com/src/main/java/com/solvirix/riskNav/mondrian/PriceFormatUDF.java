/*
 * The "PriceFormat" function takes a contract id, a price and a third number, and returns the
 * price as text. A valid contract with a known multiplier yields multiplier × price in the shared
 * number format; otherwise the position's own formatting or Double.toString is used. formatPrice
 * is public so that subclasses can reuse and decorate its result.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;

import java.text.NumberFormat;

import ji18n.RiskNavLanguage;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class PriceFormatUDF implements UserDefinedFunction
{
	private NumberFormat				numberFormat	= Messages.getFormatSettings().getNumberInstanceOfNumberFormat();
	private ContractLookup	tpsStore	= Messages.getContractLookup();

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments)
	{
		return formatPrice(evaluator, arguments);
	}

	public String formatPrice(Evaluator evaluator, Argument[] arguments)
	{
		String sprice = null;

		Object arg0 = arguments[0].evaluateScalar(evaluator);
		ContractID contractId = UdfArgs.toContractId(arg0);

		Object arg1 = arguments[1].evaluateScalar(evaluator);
		Double price = UdfArgs.toDouble(arg1);
		// A missing price or contract id gives null before any lookup.
		if (price == null)
			return null;

		if (contractId == null)
			return null;

		if (UdfArgs.isValid(contractId))
		{
			ContractPosition position = tpsStore.getContractPosition(contractId);
			if (position != null)
			{
				if (!price.isNaN())
				{
					sprice = position.formatValue(price);
				}
				else
				{
					// The third argument is read only for a NaN price: nonzero gives the
					// translated NaN label, null or zero gives an empty string.
					Object arg2 = arguments[2].evaluateScalar(evaluator);
					Double mult2 = UdfArgs.toDouble(arg2);
	
					if (mult2 != null && mult2 != 0)
						sprice = RiskNavLanguage.getInstance().translate("RiskNav.NaN");
					else
						sprice = "";
				}
			}
			else
			{
				// Without a position the raw double text is used, e.g. 1.5 gives "1.5".
				sprice = Double.toString(price);
			}
	
			Double multiplier = tpsStore.getMultiplier(contractId);
			if (multiplier == null)
				return sprice;
			// A NaN price skips the multiplication and returns the NaN label or empty string from
			// above.
			if (!price.isNaN())
			{
				try
				{
					// Example: multiplier 100 and price 1.5 give 150, formatted by the shared
					// number format.
					double cvalue = multiplier * price;
					return numberFormat.format(cvalue);
				}
				catch (Exception e)
				{
					// formatting failed: show the multiplication as text
					if (sprice.trim().length() <= 0)
						return sprice;
					// Example: multiplier 100 and text "1.5" give "=100.0 * 1.5".
					return "=" + multiplier + " * " + sprice;
				}
			}
		}
		else
		{
			// For a contract id that fails the validity check, no position or multiplier is looked
			// up.
			sprice = Double.toString(price);
		}

		return sprice;
	}

	@Override
	public String[] getReservedWords()
	{
		return null;
	}

	@Override
	public Type[] getParameterTypes()
	{
		return new Type[] { new NumericType(), new NumericType(), new NumericType() };
	}

	@Override
	public String getDescription()
	{
		return "Returns formatted Price Value";
	}

	@Override
	public Type getReturnType(Type[] parameterTypes)
	{
		return new StringType();
	}

	@Override
	public Syntax getSyntax()
	{
		return Syntax.Function;
	}

	@Override
	public String getName()
	{
		return "PriceFormat";
	}

}
