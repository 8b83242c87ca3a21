package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;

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
	private PriceScanUtil()
	{
	}

	/** @return true when the contract's price set is scanned over percentage changes of its underlying */
	public static boolean usesPercentageChange(ContractID conid)
	{
		TpsContract contract = conid == null ? null : TpsRegistry.find(conid);
		TheoreticalPriceSet priceSet = contract == null ? null : contract.getTheoreticalPriceSet();
		return priceSet != null && priceSet.undDomainType() == UnderDomainType.PercentageChange;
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
			if (priceSet != null && !priceSet.isEmpty())
				return true;
		}
		return false;
	}

	/** @return true when every scan has data */
	public static boolean needsScanRefresh(Collection<PriceScan> scans)
	{
		for (PriceScan scan : scans) {
			if (PriceScanIf.isEmpty(scan))
				return false;
		}
		return true;
	}
}
