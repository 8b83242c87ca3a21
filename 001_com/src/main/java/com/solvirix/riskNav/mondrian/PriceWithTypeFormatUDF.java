/*
 * Extends PriceFormat with a fourth, string argument that names the price type. When the base
 * result is not blank and that name equals the label of the TPS mark price type, the result is
 * wrapped in parentheses, e.g. "12.50" becomes "(12.50)". Other type names, or a blank base
 * result, leave the text unchanged.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.price.MarkPriceType;
import com.ib.jolt.util.Objects;
import com.ib.jolt.util.Strings;
import com.solvirix.riskNav.util.Messages;

import java.util.Arrays;

import mondrian.olap.Evaluator;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;

public class PriceWithTypeFormatUDF extends PriceFormatUDF
{

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments)
	{
		return formatPrice(evaluator, arguments);
	}

	@Override
	public String formatPrice(Evaluator evaluator, Argument[] arguments)
	{
		String s = super.formatPrice(evaluator, arguments);
		if (!Strings.isWhitespace(s))
		{
			// The extra argument's index equals the base parameter count, 3, so it reads the
			// fourth argument.
			int nargs = super.getParameterTypes().length;
			String typeName = Objects.toString(UdfArgs.evaluateArgument(evaluator, arguments, nargs++), null);
			String marketType = Messages.getPriceTypeLabel(MarkPriceType.TPS).toString();
			if (marketType.equals(typeName))
			{
				s = '(' + s + ')';
			}
		}
		return s;
	}

	@Override
	public String getName()
	{
		return "PriceWithTypeFormat";
	}

	@Override
	public Type[] getParameterTypes()
	{
		Type[] defaultParams = super.getParameterTypes();
		// Keeps the three numeric parameters and appends one string parameter at the end.
		Type[] params = Arrays.copyOf(defaultParams, defaultParams.length + 1);
		params[defaultParams.length] = new StringType();
		return params;
	}
}
