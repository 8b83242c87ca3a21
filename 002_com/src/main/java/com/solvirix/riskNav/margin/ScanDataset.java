/*
 * A scan dataset that shows a fixed number of series only while its enabled check passes. With a
 * limit of one series, the item count comes from the current price set's scan. Otherwise the count
 * comes from the theoretical price dataset.
 */
package com.solvirix.riskNav.margin;

import com.solvirix.riskNav.model.ScanCapabilities;

import java.util.List;
import java.util.function.BooleanSupplier;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;

class ScanDataset extends TheoreticalPriceDataset {

	BooleanSupplier enabledCheck;
	final int seriesLimit;

	public ScanDataset(MarginDataset2 owner, PricingContext childPriceSource, List<PriceScanType> selectedSigmas, ScanCapabilities scanCapabilities,
			BooleanSupplier enabledCheck, int seriesLimit) {
		super(owner, childPriceSource, selectedSigmas, scanCapabilities);
		this.enabledCheck = enabledCheck;
		this.seriesLimit = seriesLimit;
	}

	@Override
	public int getSeriesCount() {
		// The check is read on each call, so turning it off hides every series without rebuilding
		// the dataset.
		return enabledCheck.getAsBoolean() ? seriesLimit : 0;
	}

	@Override
	public int getItemCount(int seriesIndex) {
		if (seriesLimit == 1) {
			TheoreticalPriceSet priceSet = priceSource.getTheoreticalPriceSet();
			// A missing price set and a missing scan are both passed to PriceScanIf.notNull, so
			// the size is taken from what notNull returns.
			PriceScan ps = PriceScanIf.notNull(priceSet == null ? null : priceSet.getPriceScan());
			return ps.size();
		} else {
			return super.getItemCount(seriesIndex);
		}
	}
}
