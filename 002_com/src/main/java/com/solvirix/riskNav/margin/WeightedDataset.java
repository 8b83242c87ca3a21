/*
 * Takes its values and X positions from the owner's vol dataset and its Y values from the vol
 * dataset's Y. Each Y is scaled by a weight that the scenario data gives for that scenario and
 * value. A series shows its single point only if the value lies on the far side of the primary
 * dataset's up or down value.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.math.Doubles;

/**
 * Dataset weighting the values of the underlying dataset by the scenario weight
 */
class WeightedDataset extends MarginDatasetBase {

	WeightedDataset(MarginDataset2 owner) {
		super(owner);
	}

	@Override
	public Double getValueAt(int series, int itemIndex) {
		return MarginDataset2.getVolDatasetOf(owner).getValueAt(series, itemIndex);
	}

	@Override
	public int getItemCount(int series) {
		// A point is possible only when the configuration is ready and the vol series holds
		// exactly one item.
		if (MarginDataset2.getConfig(owner).isReady() && MarginDataset2.getVolDatasetOf(owner).getItemCount(series) == 1) {
			double value = Doubles.notNull(MarginDataset2.getVolDatasetOf(owner).getValueAt(series, 0));
			if (getSeriesInfo(series) != null) {
				double up = MarginDataset2.getPrimaryDatasetOf(owner).getUpValue(series);
				// A value below the up value shows the point at once; otherwise it must lie above
				// the down value.
				if (value < up) {
					return 1;
				}
				double down = MarginDataset2.getPrimaryDatasetOf(owner).getDownValue(series);
				return (value > down) ? 1 : 0;
			}
		}
		return 0;
	}

	public Double getWeightedValue(int series, int itemIndex) {
		ScenarioKey k = getSeriesInfo(series);
		if (k == null) {
			return null;
		}
		// The weight is looked up by scenario id at the level given by this item's value.
		return MarginDataset2.getScenarioData(owner).getValueAtLevel(k.getScenario().getId(), Doubles.notNull(getValueAt(series, itemIndex)));
	}

	@Override
	public Number getX(int series, int itemIndex) {
		return MarginDataset2.getVolDatasetOf(owner).getX(series, itemIndex);
	}

	@Override
	public Number getY(int series, int itemIndex) {
		Number y = MarginDataset2.getVolDatasetOf(owner).getY(series, itemIndex);
		if (y == null) {
			return null;
		}
		double value = Doubles.notNull(getWeightedValue(series, itemIndex));
		// Example: a vol Y of 4 with a weight of 0.25 gives 1; a NaN weight drops the point.
		return Double.isNaN(value) ? null : y.doubleValue() * value;
	}
}
