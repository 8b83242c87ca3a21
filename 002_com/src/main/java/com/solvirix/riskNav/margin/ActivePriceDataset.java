package com.solvirix.riskNav.margin;

import java.util.HashMap;
import java.util.Map;

import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtilities;

/**
 * Dataset containing values for the price marker i.e. the currently active price
 */
class ActivePriceDataset extends MarginDatasetBase {

	/** Index in upDown dataset for the same seriesIndex and scenario */
	private Map<Integer, Integer> indexCache = new HashMap<>(4);

	/** Active price each cached index in indexCache was looked up for */
	private Map<Integer, Double> priceCache = new HashMap<>(4);

	ActivePriceDataset(MarginDataset2 owner) {
		super(owner);
	}

	@Override
	void fireChange() {
		fireDatasetChanged();
	}

	@Override
	public int getItemCount(int index) {
		// At most one point per series, and only while its scenario is the active one.
		return isSeriesVisible(index) && getSeriesInfo(index).getScenario().isActive() ? 1 : 0;
	}

	@Override
	public Range getScrollableDomainBounds() {
		return DatasetUtilities.iterateDomainBounds(this);
	}

	private Integer lookupIndex(int seriesIndex, double downUpValue) {

		Double cachedPrice = priceCache.put(seriesIndex, downUpValue);
		if (cachedPrice == null || Double.compare(cachedPrice, downUpValue) != 0) {
			indexCache.remove(seriesIndex);
		}
		// A null from the mapping function leaves no entry, so a miss is looked up again on every
		// call; a found index stays cached for the series while its active price stays the same.
		return indexCache.computeIfAbsent(seriesIndex, (i) -> {
			int scenarioIndex = MarginDataset2.getScenarioData(owner).findIndex(MarginDataset2.getScenarioIndexOf(owner, seriesIndex), downUpValue);
			if (scenarioIndex >= 0) {
				return scenarioIndex;
			}
			return null;
		});
	}

	@Override
	public Double getValueAt(int seriesIndex, int itemIndex) {

		if (isSeriesVisible(seriesIndex) && itemIndex >= 0) {
			ScenarioKey scenarioKey = getSeriesInfo(seriesIndex);
			if (scenarioKey == null || !scenarioKey.getScenario().isActive()) {
				return null;
			}
			double activePrice = scenarioKey.getScenarioGroup().getActivePrice();
			// Falls back to the raw active price when the scenario data holds no matching value.
			Integer idx = lookupIndex(seriesIndex, activePrice);
			if (idx != null) {
				return getModel().getValueAt(seriesIndex, idx);
			} else {
				return activePrice;
			}
		}
		return null;
	}

	@Override
	public Number getX(int series, int itemIndex) {

		Double value = getValueAt(series, itemIndex);
		return owner.toDomainValue(value);
	}

	@Override
	public Number getY(int series, int itemIndex) {

		if (!isSeriesVisible(series)) {
			return null;
		}
		ScenarioKey scenarioKey = getSeriesInfo(series);
		if (scenarioKey == null || !scenarioKey.getScenario().isActive()) {
			return null;
		}
		Integer idx = lookupIndex(series, scenarioKey.getScenarioGroup().getActivePrice());
		if (idx != null) {
			return getModel().getY(series, idx);
		} else {
			// Without a matching scenario value, Y is the negated scanning amount, divided by the
			// cover fraction unless that is NaN; scanning 50 with fraction 0.5 gives -100.
			double scannnig = scenarioKey.getScenarioGroup().getScannnig();
			double coverFraction = scenarioKey.getScenarioGroup().getCoverFraction();
			double value = -1d * scannnig;
			if (!Double.isNaN(coverFraction)) {
				value /= coverFraction;
			}
			return value;
		}
	}
}
