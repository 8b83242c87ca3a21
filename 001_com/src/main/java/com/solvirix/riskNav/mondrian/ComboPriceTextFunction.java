package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.model.tps.ContractPosition;

import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;

/**
 * User defined mondrian function that returns the combo price as formatted text.
 */
public class ComboPriceTextFunction extends ComboPriceFunction {


	/* (non-Javadoc)
	 * @see com.solvirix.riskNav.mondrian.ComboPriceFunction#format(com.solvirix.riskNav.model.tps.ContractPosition, double)
	 */
	@Override
	protected Object format(ContractPosition pos, double price) {
		// Formatting follows the combo position's own rules, so the text depends on the contract
		// found.
		return pos.formatValue(price);
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Returns combo price";
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getName()
	 */
	@Override
	public String getName() {
		return "ComboPrice";
	}

	/* (non-Javadoc)
	 * @see mondrian.spi.UserDefinedFunction#getReturnType(mondrian.olap.type.Type[])
	 */
	@Override
	public Type getReturnType(Type[] args) {
		// Must stay a string type to agree with format, which returns formatted text.
		return new StringType();
	}
}
