/*
 * Filter that stands for every contract. It wraps the invalid contract id, always reports isAll,
 * and shows the translated "all" label.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.ref.contract.ContractID;

import ji18n.RiskNavLanguage;

public class AllContractsFilter extends SlicerFilter<ContractID> {
	public static final AllContractsFilter ALL = new AllContractsFilter();

	public AllContractsFilter() {
		super(ContractID.INVALID_CONID);
	}

	@Override
	public boolean isAll() {
		return true;
	}

	@Override
	public String toString() {
		return RiskNavLanguage.getInstance().translate("RiskNav.ALL");
	}
}
