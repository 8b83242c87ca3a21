/*
 * Implements the MDX function LongNameFunc, which takes a numeric contract id and returns the long
 * name of that contract's position as a string. execute converts and checks the argument, then
 * asks the contract lookup service for the position; the service is fetched on first use and
 * cached.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.AppServices;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * <b>LongNameFunc User Defined Function (UDF).</b>
 *
 */
public class LongNameFunction implements UserDefinedFunction {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		try {
			ContractID id = UdfArgs.toContractId(arguments[0].evaluateScalar(evaluator));
			if (UdfArgs.isValid(id)) {
				ContractPosition pos = getService().findByConId(id);
				// Null is returned for an invalid id and for a contract with no position. Null is
				// also returned after any exception, which is logged.
				return pos == null ? null : pos.getLongName();
			}
		} catch (Exception ex) {
			LogWriter.Error(this, "Can't present LongName (Description)! ", ex);
		}
		return null;
	}

	/**
	 * Registered ContractLookup service.
	 */
	private ContractLookup service;

	/**
	 * Returns the contract lookup service, obtaining it on first use.
	 */
	private ContractLookup getService() {
		if (service == null)
			service = AppServices.getContractLookup();
		return service;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Returns Description";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "LongNameFunc";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type[] getParameterTypes() {
		// A single numeric argument, which execute reads as arguments[0].
		return new Type[] { new NumericType() };
	}

	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getReservedWords() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new StringType();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}
}
