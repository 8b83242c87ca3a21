package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collection;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/**
 * Helpers of the plots for price scans and price sets.
 */
public final class PriceScanUtil
{
	/**
	 * Static helpers only; never instantiated.
	 */
	private PriceScanUtil()
	{
	}

	/**
	 * Adds the contracts of the portfolio's positions on the tab that have the underlying as their
	 * direct underlying (the futures of an underlying) to the set.
	 */
	public static void collectContracts(Portfolio portfolio, TabCategory category, Underlying underlying, Collection<ContractPosition> result)
	{
		ContractID underlyingId = underlying == null ? null : underlying.getContractId();
		// A null portfolio, null tabs or no underlying id returns with the collection untouched.
		if (portfolio == null || portfolio.getCategoryTabs() == null || underlyingId == null)
			return;
		for (ScenarioPosition position : portfolio.getCategoryTabs().getAllPositions2())
		{
			TpsContract contract = position.getContract();
			// Matches the direct underlying on the same tab category only.
			if (contract.getTabCategory() == category && underlyingId.equals(contract.getUnderlyingConid()))
			{
				ContractPosition found = ContractLookup.lookup(contract.getConid());
				// Contracts that ContractLookup does not return are left out.
				if (found != null)
					result.add(found);
			}
		}
	}

	/** @return true when the contract's price set is scanned over percentage changes of its underlying, or when there is none (the All level) */
	public static boolean usesPercentageChange(ContractID conid)
	{
		TpsContract contract = conid == null ? null : TpsRegistry.find(conid);
		TheoreticalPriceSet priceSet = contract == null ? null : contract.getTheoreticalPriceSet();
		// No contract, or no price set, counts as a percentage change.
		return priceSet == null || priceSet.undDomainType() == UnderDomainType.PercentageChange;
	}

	/** @return the scan's value at the underlying move x, interpolated between its points; NaN without a scan */
	public static double interpolate(PriceScanIf scan, double x)
	{
		return PriceScan.eval(scan, x);
	}

	/** @return the y-value of the scan at x, NaN without a scan */
	public static double yValueAt(PriceScanIf scan, double x)
	{
		return interpolate(scan, x);
	}

	/** @return true when any of the price sets has data, so the curves are drawn again */
	public static boolean needsRefresh(Collection<TheoreticalPriceSet> priceSets)
	{
		for (TheoreticalPriceSet priceSet : priceSets) {
			// Null and empty sets are skipped; an empty collection gives false.
			if (priceSet != null && !priceSet.isEmpty())
				return true;
		}
		return false;
	}

	/** @return true when every scan has data */
	public static boolean needsScanRefresh(Collection<PriceScan> scans)
	{
		for (PriceScan scan : scans) {
			// One empty scan gives false; an empty collection gives true.
			if (PriceScanIf.isEmpty(scan))
				return false;
		}
		return true;
	}
}
