/*
 * A Mondrian user-defined function, TimeValue, that takes a contract id, a delta and a price. It
 * looks up the contract's position and, for option-like positions, returns multiplier × (adjusted
 * price − value). The value is the position's intrinsic value, or the payoff from optionTimeValue
 * when that is null. Any other case, and any exception, gives null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

import psagg.ContractParameterIf.Right;

/** Computes the time value of an option position.*/
public class TimeValueFunction implements UserDefinedFunction {

	/**
	 * Returns null when the id is invalid, delta or price is null, or the position is missing or
	 * not option-like. Worked example: a non-warrant with multiplier 100, price 3 and intrinsic 2
	 * gives 100 × (3 − 2) = 100.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Object execute(Evaluator ev, Argument[] argList) {
		try {
			ContractID conid = UdfArgs.toContractId(argList[0].evaluateScalar(ev));
			Double delta = UdfArgs.toDouble(argList[1].evaluateScalar(ev));
			Double price = UdfArgs.toDouble(argList[2].evaluateScalar(ev));
			if (UdfArgs.isValid(conid) && delta != null && price != null) {
				ContractPosition position = ContractLookup.lookupPosition(conid);
				if (position != null && position.getAssetType().isLikeOption()) {
					// For warrants the warrant multiplier scales the price here, while
					// contractMultiplier returns 1. For example, price 2.0 with warrant multiplier
					// 0.1 and intrinsic 0.05 gives 1 × (0.2 − 0.05) = 0.15.
					double adjPrice = applyWarrantFactor(price, position);
					double mult = contractMultiplier(position);
					double strike = position.getStrike().doubleValue();
					Double intrinsic = position.getIntrinsicValue();
					// Only when the position has no intrinsic value is the payoff computed, and
					// the delta argument is passed in the price slot.
					double timeValue = intrinsic != null ? intrinsic : optionTimeValue(delta, position.getRight(), strike);
					return mult * (adjPrice - timeValue);
				}
			}
		} catch (Exception e) {
			// The stack trace is printed and control falls through to the null return.
			e.printStackTrace();
		}
		return null;
	}

	
	private static double contractMultiplier(ContractPosition position) {
		return position.getAssetType() == AssetType.WAR ? 1. : position.getMultiplier();
	}


	/**
	 * Returns NaN when no contract lookup is available, and that NaN carries into the result. A
	 * null or NaN warrant multiplier leaves the price unchanged.
	 */
	private static double applyWarrantFactor(double price, ContractPosition position) {
		if (position.getAssetType() == AssetType.WAR) {
			ContractLookup store = Messages.getContractLookup();
			if (store == null) {
				LogWriter.Warn(TimeValueFunction.class, "Missing contract store!");
				return Double.NaN;
			}
			Double multi = store.getWarrantMultiplier(position.getConid());
			if (multi == null) {
				return price;
			}
			if (multi.isNaN()) {
				return price;
			}
			return price * multi;
		}
		return price;
	}

	/** Payoff of the option at the given price: max(price - strike, 0) for calls, max(strike - price, 0) for puts. */
	@Deprecated
	private static double optionTimeValue(double price, Right right, double strike) {
		// For example, a call at price 105 with strike 100 gives 5, and a put with the same
		// numbers clamps −5 to 0. Any other right gives 0.
		double rawVal;
		switch (right) {
		case Call:
			rawVal = price - strike;
			break;
		case Put:
			rawVal = strike - price;
			break;
		default:
			rawVal  = 0.;
		}
		return Math.max(rawVal, 0.);
	}


	@Override
	public String getDescription() {
		return "Calculates time value of options";
	}

	
	@Override
	public String getName() {
		return "TimeValue";
	}

	
	@Override
	public Type[] getParameterTypes() {
		// The order is contract id, delta and price, matching argList[0..2] in execute.
		return new Type[] { new NumericType(), new NumericType(), new NumericType() };
	}

	
	@Override
	public String[] getReservedWords() {
		return null;
	}

	
	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new NumericType();
	}

	
	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}

}
