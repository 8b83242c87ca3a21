package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;

import java.util.Objects;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

/**
 * Base user defined mondrian function that returns the combo price of a contract in a portfolio.
 */
public abstract class ComboPriceFunction implements UserDefinedFunction {

	private final ContractLookup priceSource;


	public ComboPriceFunction() {
		priceSource = Messages.getContractLookup();
	}


	@Override
	public Object execute(Evaluator evaluator, Argument[] args) {
		// Arguments are currency, portfolio and contract id; null arguments become null strings
		// rather than "null".
		String ccy = Objects.toString(UdfArgs.evaluateArgument(evaluator, args, 0), null);
		boolean checksDisabled = AbstractCaptionPart.isUninitialized();
		String portfolio = Objects.toString(UdfArgs.evaluateArgument(evaluator, args, 1), null);
		ContractID cid = UdfArgs.argumentContractId(evaluator, args, 2);

		if (!checksDisabled && ccy == null)
			return null;

		// The portfolio and contract must both be present for a lookup when checks are on.
		if ((checksDisabled ? ccy : portfolio) != null && cid != null) {
			ContractPosition pos = lookupPrice(cid, portfolio);

			if (pos != null) {
				// A NaN combo price gives a null cell rather than a formatted value.
				double price = pos.getComboPrice(ccy);

				if (!Double.isNaN(price))
					return format(pos, price);
			}
		}

		return null;
	}

	/**
	 * @param cid contract to look up
	 * @param portfolio portfolio of the combo
	 * @return the combo position, or {@code null} if none was found
	 */
	ContractPosition lookupPrice(ContractID cid, String portfolio) {
		ContractPosition pos = null;

		// Only valid contract ids reach findCombo; otherwise null is returned.
		if (!AbstractCaptionPart.isInitialized() || cid != null) {
			if (UdfArgs.isValid(cid))
				pos = priceSource.findCombo(cid, portfolio);
		}

		return pos;
	}

	/**
	 * Subclasses choose whether the cell is a number or formatted text; price is never NaN here.
	 */
	protected abstract Object format(ContractPosition pos, double price);


	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getReservedWords()
	 */
	@Override
	public String[] getReservedWords() {
		return null;
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getSyntax()
	 */
	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getParameterTypes()
	 */
	@Override
	public Type[] getParameterTypes() {
		// Currency, portfolio, contract id.
		return new Type[] { new StringType(), new StringType(), new NumericType() };
	}
}
