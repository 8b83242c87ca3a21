/*
 * Filter for a single contract id; isAll is always false.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.ref.contract.ContractID;

public class ContractFilter extends SlicerFilter<ContractID> {

	public ContractFilter(ContractID id) {
		super(id);
	}

	@Override
	public boolean isAll() {
		return false;
	}
}
