/*
 * Adapts a theoretical price dataset to the margin chart. Its price set is read from a pricing
 * context through a supplier. The domain range is taken from the owning margin dataset so it lines
 * up with the other margin series. getY then shifts every value down by the context's current
 * shift. Items are declared to be in ascending domain order. refresh raises a dataset change event
 * so listeners redraw.
 */
package com.solvirix.riskNav.margin;

import com.ib.chart.data.ScrollableDomainInfo;
import com.solvirix.riskNav.model.ScanCapabilities;
import com.solvirix.riskNav.view.theoreticalPrice.PriceDataSet.PlotType;
import com.solvirix.riskNav.view.legend.TheoreticalPriceDataset2;

import java.util.List;

import org.jfree.data.DomainInfo;
import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;

import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;

class TheoreticalPriceDataset extends TheoreticalPriceDataset2 implements ScrollableDomainInfo, DomainInfo, XYDataset {

	protected final PricingContext priceSource;
	final MarginDataset2 owner;

	public TheoreticalPriceDataset(MarginDataset2 owner, PricingContext childPriceSource, ScanCapabilities scanCapabilities) {
		// A null sigma list is passed on to the main constructor.
		this(owner, childPriceSource, null, scanCapabilities);
	}

	public TheoreticalPriceDataset(MarginDataset2 owner, PricingContext childPriceSource, List<PriceScanType> selectedSigmas, ScanCapabilities scanCapabilities) {
		// A supplier is passed instead of the set itself, so each call re-reads whatever set the
		// context holds at that time.
		super(() -> extractPriceSet(childPriceSource), selectedSigmas,
				childPriceSource.getContractId(), PlotType.PrimaryReal, scanCapabilities, false, new PriceAxisMapper(owner), null);
		this.owner = owner;
		this.priceSource = childPriceSource;
	}

	void refresh() {
		fireDatasetChanged();
	}

	@Override
	public DomainOrder getDomainOrder() {
		return DomainOrder.ASCENDING;
	}

	@Override
	public Range getDomainBounds(boolean includeInterval) {
		// The domain bounds are taken from the owner so that the axis range matches the other
		// margin datasets.
		return owner.getDomainBounds(includeInterval);
	}

	@Override	
	public double getDomainLowerBound(boolean includeInterval) {
		return owner.getDomainLowerBound(includeInterval);
	}

	@Override
	public double getDomainUpperBound(boolean includeInterval) {
		return owner.getDomainUpperBound(includeInterval);
	}

	@Override
	public Range getScrollableDomainBounds() {

		// Bounds come from this dataset's own items; when they give none, such as when there are
		// no items, the owner's scrollable bounds are used.
		Range b = DatasetUtilities.iterateDomainBounds(this);
		return b == null ? owner.getScrollableDomainBounds() : b;
	}

	@Override
	public Number getY(int series, int itemIndex) {
		Number returnSigmaValue = super.getY(series, itemIndex);
		if (returnSigmaValue != null) {

			double shiftPixel = priceSource.getShift();
			// Example: a value of 12 with a shift of 2 plots at 10; missing values stay null and
			// are not shifted.
			double value = returnSigmaValue.doubleValue() - shiftPixel;

			returnSigmaValue = value;
		}

		return returnSigmaValue;
	}

	private static TheoreticalPriceSet extractPriceSet(PricingContext childPriceSource) {
		return childPriceSource.getTheoreticalPriceSet();
	}

}
