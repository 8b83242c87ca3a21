/*
 * The "ComboKeyFormat" function takes a portfolio key and finds the portfolio through the risk
 * service. It then scans the evaluator's current members for the first one in a combo dimension
 * and looks up that combo's key. It asks the portfolio's risk-model combo calculator for the
 * contract size, and uses the portfolio's own calculation when that gives zero. The result is null
 * when there is no key, no portfolio or no combo member, and the ellipsis text when the combo key
 * is unknown.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.DontObfuscate;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.ComboUtils;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.text.NumberFormat;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

import riskenv.Directory;

import riskfeed.api.ComboKeyITF;

@DontObfuscate
public class ComboKeyUDF implements UserDefinedFunction
{

	private final RiskNavHost	riskService		= Messages.getRiskService();
	private final NumberFormat numberFormat	= Directory.getInstance().getIaAdapter().getFormatTools().getNumberFormat("#,##0.###");

	/**
	 * Returns the formatted size of the combo key, if it is in the dimension hierarchy
	 */
	@Override
	public String execute(Evaluator evaluator, Argument[] args)
	{
		// Stays null unless a combo member is found, so callers get null for rows outside any
		// combo.
		String contractSize = null;
		Object value = UdfArgs.evaluateArgument(evaluator, args, 0);
		String portfolioKey = value != null ? value.toString() : null;
		if (portfolioKey != null)
		{
			Portfolio portfolio = null;
			try
			{
				// A lookup that throws is treated the same as one that finds nothing: the result
				// stays null.
				portfolio = riskService.findPosition(portfolioKey, false);
			}
			catch (UserMessageException e)
			{
				// a failed lookup leaves the portfolio unset
			}
			if (portfolio != null)
			{
				Member members[] = evaluator.getMembers();
				for (Member member : members)
				{
					// All and null members carry no specific combo name, so they can't identify a
					// combo.
					if (member.isAll() || member.isNull())
						continue;
					if (ComboUtils.isComboDimension(member.getDimension().getName()))
					{
						String combo = member.getName();
						// Preset to the ellipsis text so that a combo with no known key still
						// shows a placeholder instead of null.
						contractSize = RiskNavConstants.ellipsisText;
						ComboKeyITF key = riskService.getComboKey(combo);
						if (key != null)
						{
							// Both size calculations below receive this same account key built
							// from three null parts.
							AccountKey accountKey = AccountKey.of((String) null, (String) null, (String) null);
							double value0 = portfolio.getRiskModel().getComboCalculator().getContractSize(accountKey, key);
							boolean isNonZero = value0 != 0;
							boolean usePictoTps = false;
							// A zero from the combo calculator counts as no result; if the second
							// calculation also gives zero, "0" formatted by the shared number
							// format is still returned.
							if (!isNonZero)
							{
								// fall back to the portfolio's own calculation
								value0 = portfolio.calculateContractSize(accountKey, key);
								isNonZero = value0 != 0;
								usePictoTps = true;
							}
							contractSize = numberFormat.format(value0);
							// Only a nonzero result from the second calculation goes through
							// ContractSizeFormatter; calculator results and zeros keep the plain
							// number format.
							if (isNonZero && contractSize != null)
							{
								if (usePictoTps)
									contractSize = ContractSizeFormatter.format(contractSize);
							}
						}
						// Only the first combo member in the evaluator's context is used.
						break;
					}
				}
			}
		}
		return contractSize;
	}

	@Override
	public String[] getReservedWords()
	{
		return null;
	}

	@Override
	public Type[] getParameterTypes()
	{
		return new Type[] { new StringType() };
	}

	@Override
	public String getDescription()
	{
		return "Returns formatted combo contract size";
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
		return "ComboKeyFormat";
	}

}
