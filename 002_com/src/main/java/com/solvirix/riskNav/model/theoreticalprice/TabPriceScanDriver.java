package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.driver.DefaultRangeContractSource;
import com.solvirix.riskNav.driver.RiskContractSource;
import com.solvirix.riskNav.util.RiskNavConstants;

import riskenv.ia.TheoreticalPriceSetIf;

class TabPriceScanDriver extends DefaultRangeContractSource {

	/** Owning registry whose handle cache is consulted first */
	final TpsRegistry owner;

	/** The default range passed to the matched handle */
	final double defaultRange;

	/** The tab category passed to the matched handle */
	final RiskNavConstants.TabCategory category;

	TabPriceScanDriver(TpsRegistry owner, RiskContractSource source, double defaultRange, RiskNavConstants.TabCategory category) {
		super(source);
		this.owner = owner;
		this.defaultRange = defaultRange;
		this.category = category;
	}

	/**
	 * Uses the registry's handle for the contract unless a snapshot is to be maintained;
	 * otherwise, or without such a handle, delegates to the wrapped source.
	 */
	@Override
	public TheoreticalPriceSetIf getPriceScanHandle(ContractID conid, String bid, boolean maintainSnapshot) {
		// With a snapshot to maintain the registry's handle cache is bypassed and the wrapped
		// source always answers.
		if (!maintainSnapshot) {
			TpsContract handle = owner.handlesOf().get(conid);
			// A handle found in the registry gets this driver's default range and tab category;
			// without one the wrapped source is asked instead.
			if (handle != null)
				return handle.priceScanHandle(maintainSnapshot, defaultRange, category);
		}
		return delegate.getPriceScanHandle(conid, bid, maintainSnapshot);
	}

	public double getDefaultRange() {
		return defaultRange;
	}
}
