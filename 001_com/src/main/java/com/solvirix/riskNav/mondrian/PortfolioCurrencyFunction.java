package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.Messages;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * Portfolio Currency Function UDF.
 */
public class PortfolioCurrencyFunction implements UserDefinedFunction {

	/** @see mondrian.spi.UserDefinedFunction#execute(Evaluator, Argument[]) */
	@Override
	public Object execute(final Evaluator evaluator, final Argument[] args) {

		// See if there is a Portfolio member in the context:
		String bookName = null;

		// The first member whose dimension is [Portfolio] supplies the book name.
		for (Member member : evaluator.getMembers()) {

			if ("[Portfolio]".equals(member.getDimension().getUniqueName())) {

				bookName = member.getName();
				break;
			}
		}

		String currencyBuffer = null;

		if (bookName != null) {

			try {
				// Throws a NullPointerException if no session is current; only
				// UserMessageException is caught.
				Portfolio p = Messages.getCurrentSession().findPosition(bookName, false);

				if (p == null) {
					// An unknown book gives null, the same result as having no Portfolio member at
					// all.
					return currencyBuffer;
				}

				currencyBuffer = p.getCurrency().toString();

			} catch (UserMessageException mondrianProblem) {
				// When lookup fails, the function returns null after a warning instead of failing
				// the query.
				LogWriter.Warn(this, mondrianProblem);
			}
		}

		return currencyBuffer;
	}

	/** @see mondrian.spi.UserDefinedFunction#getDescription() */
	public String getDescription() {
		return "Returns portfolio currency";
	}

	/** @see mondrian.spi.UserDefinedFunction#getName() */
	public String getName() {
		return "PortfolioCurrency";
	}

	/** @see mondrian.spi.UserDefinedFunction#getParameterTypes() */
	public Type[] getParameterTypes() {
		return new Type[] {};
	}

	/** @see mondrian.spi.UserDefinedFunction#getReservedWords() */
	public String[] getReservedWords() {
		return null;
	}

	/** @see mondrian.spi.UserDefinedFunction#getReturnType(Type[]) */
	public Type getReturnType(final Type[] parameterTypes) {
		return new StringType();
	}

	/** @see UserDefinedFunction#getSyntax */
	public Syntax getSyntax() {
		return Syntax.Function;
	}
}
