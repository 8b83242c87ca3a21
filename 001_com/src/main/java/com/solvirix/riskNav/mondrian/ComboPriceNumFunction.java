package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.model.tps.ContractPosition;

import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;

/**
 * User defined mondrian function that returns the combo price as a number.
 */
public class ComboPriceNumFunction extends ComboPriceFunction {


	/* (non-Javadoc)
	 * @see com.solvirix.riskNav.mondrian.ComboPriceFunction#format(com.solvirix.riskNav.model.tps.ContractPosition, double)
	 */
	@Override
	protected Object format(ContractPosition pos, double price) {
		// Returns the raw value boxed so Mondrian can aggregate or compare it numerically,
		// matching the NumericType return.
		return Double.valueOf(price);
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Returns the numeric combo price";
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getName()
	 */
	@Override
	public String getName() {
		return "ComboPriceNum";
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getReturnType(mondrian.olap.type.Type[])
	 */
	@Override
	public Type getReturnType(Type[] args) {
		// Must stay numeric to agree with format, which returns a Double.
		return new NumericType();
	}
}
