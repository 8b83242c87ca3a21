package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.Objects;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * <b>GetDoubleNaN User Defined Function (UDF).</b>
 *
 */
public class NaNFunction implements UserDefinedFunction {

	/** Not-a-Number */
	public static final Double NAN = Double.NaN;

	/**
	 * If the first argument is null and the second argument is 'T' then NaN value is returned. Otherwise returns first
	 * argument.
	 */
	public static Double nanIfMatch(Double d, Object b) {
		// Only a null value with the exact flag "T" becomes NaN; a non-null value is returned
		// unchanged whatever the flag.
		return d == null && Objects.equals(b, "T") ? NAN : d;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		// Takes no arguments and always returns NaN.
		return NAN;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Returns Double.NaN";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "GetDoubleNaN";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type[] getParameterTypes() {
		return new Type[] {};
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
		return new NumericType();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}
}
