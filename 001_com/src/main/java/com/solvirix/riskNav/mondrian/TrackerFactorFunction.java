/*
 * A Mondrian user-defined function, TrackerFactorFunc, that takes a contract id and a net dollar
 * amount. It returns that amount unchanged when the position exists, is not a derivative and has a
 * primary, and null otherwise. Exceptions are logged and also give null.
 */
package com.solvirix.riskNav.mondrian;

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

/** Returns the given tracker factor for non-derivative positions with a primary, null otherwise. */
public class TrackerFactorFunction implements UserDefinedFunction{

	
	@Override
	public Object execute(Evaluator ev, Argument[] argList) {
		// Stays null unless the position check passes.
		Double retV = null;
		try {
			// The id is not checked with UdfArgs.isValid here; getPosition receives whatever
			// toContractId returns.
			ContractID conid = UdfArgs.toContractId(argList[0].evaluateScalar(ev));
			Double netDollarAmount = UdfArgs.toDouble( argList[1].evaluateScalar(ev));

			ContractPosition position =	getContractStore().getPosition(conid);
			
			// Both conditions are needed: a non-derivative without a primary, or any derivative,
			// returns null.
			if(position != null &&
					(!position.getAssetType().isDerivative()  && position.hasPrimary()))
			{
				 // The second argument passes through as is, so a null amount also yields null.
				 retV = netDollarAmount;
			}
		} catch (Exception e) { LogWriter.Error(this, "Can't present Tracker Factor! ", e); }

		return retV;
	}

	@Override
	public String getDescription() {
		return "Returns Tracker Factor";
	}

	@Override
	public String getName() {
		return "TrackerFactorFunc";
	}

	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}

	@Override
	public String[] getReservedWords() {
		return null;
	}
	
	@Override
	public Type[] getParameterTypes() {
		return new Type[] {
				new NumericType(), // contract id
				new NumericType()  // netDollarAmount
		};
	}
	
	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new NumericType();
	}
	
	/**
	 * Public and lazily filled. While Messages.getContractLookup returns null it is retried on
	 * each call, and a null store makes execute throw, which is logged.
	 */
	public ContractLookup getContractStore() {
		if (contractStore == null)
			contractStore = Messages.getContractLookup();
		return contractStore;
	}
	private ContractLookup contractStore;
}
