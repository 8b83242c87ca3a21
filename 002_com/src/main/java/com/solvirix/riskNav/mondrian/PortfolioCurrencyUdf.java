/*
 * Mondrian user-defined function PortfolioCurrency, which takes no arguments. It finds the
 * Portfolio member in the current evaluation context and resolves it through
 * UdfArgumentParser.getPortfolio. It returns that portfolio's currency as a string, or null when
 * no portfolio member or no matching portfolio is found.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.Portfolio;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

public class PortfolioCurrencyUdf implements UserDefinedFunction {

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		String pf = null;
		int[] flags = BaseReplacement.getFlags();
		Member[] members = evaluator.getMembers();
		boolean hasMember = false;
		int i = 0;
		// Walks the context members in order and stops at the first one whose dimension unique
		// name is [Portfolio]. Running past the last member leaves pf null.
		do {
			if (flags != null) {
				hasMember = (i < members.length);
				if (!hasMember){
					break;
				}
			}
			Member member = members[i];
			if (flags == null || "[Portfolio]".equals(member.getDimension().getUniqueName())) {
				pf = member.getName();
				break;
			}
		} while (++i >= 0);

		if (flags == null || pf == null) {
			return null;
		}

		Portfolio portfolio = UdfArgumentParser.getPortfolio(pf);
		if (flags == null || portfolio == null) {
			return null;
		}

		return portfolio.getCurrency().toString();
	}

	@Override
	public String getName() { return "PortfolioCurrency"; }

	@Override
	public String getDescription() {
		return "Returns portfolio currency";
	}

	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}

	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new StringType();
	}

	@Override
	public Type[] getParameterTypes() {
		return new Type[0];
	}

	@Override
	public String[] getReservedWords() {
		return null;
	}

}
