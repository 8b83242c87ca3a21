/*
 * A Mondrian user-defined function, TrackerBeta, that takes one numeric contract id. For a valid
 * id it fetches the position from a lazily obtained contract lookup and returns
 * BetaDeltaUtil.computePositionDeltaSimple for it; otherwise it returns null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.BetaDeltaUtil;
import com.solvirix.riskNav.util.Messages;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

/** 
 * Returns the tracker beta of a contract position.
 */
public class TrackerBetaFunction implements UserDefinedFunction{

	public String getName() {
		return "TrackerBeta";
	}

	public String getDescription() {
		return "Returns Tracker Beta";
	}

	public Syntax getSyntax() {
		return Syntax.Function;
	}

	public Type[] getParameterTypes() {
		return new Type[]{new NumericType()};
	}

	public Type getReturnType(final Type[] parameterTypes) {
		return new NumericType();
	}
	public String[] getReservedWords()
	{
		return null;
	}

	/**
	 * There is no try block here, so an exception from the lookup or computation propagates to
	 * Mondrian.
	 */
	public Object execute(final Evaluator ev, final Argument[] argList) {
		
		ContractID conid = UdfArgs.toContractId(argList[0].evaluateScalar(ev));
		if (UdfArgs.isValid(conid)) {
			// The position is passed on without a null check on this side.
			ContractPosition position = getContractStore().getPosition(conid);
			return BetaDeltaUtil.computePositionDeltaSimple(position);
		} else {
			return null;
		}
	}

	private ContractLookup contractStore;
	/**
	 * Fetched on first use and then reused. While Messages returns null, each call asks again.
	 */
	private ContractLookup getContractStore() {
		if (contractStore == null)
			contractStore = Messages.getContractLookup();
		return contractStore;
	}	

}
