/*
 * Turns a four-item primary series into two points: item 0 reads the primary's extreme down item
 * and item 1 its extreme up item. Positions, cell values and labels come straight from the primary
 * dataset. Only the Y value changes, scaled by the scenario group's matching cover fraction.
 */
package com.solvirix.riskNav.margin;

import com.ib.risknav.odm.briefmargin.ScenarioGroup;

/**
 * Dataset providing the extreme values scaled by the cover fraction
 */
class CoverFractionDataset extends MarginDatasetBase implements CellLookup {

	CoverFractionDataset(MarginDataset2 owner) {
		super(owner);
	}

	private int mapScenarioIndex(int valueIndex) {
		// item 0 maps to the extreme down value, any other item to the extreme up value
		return valueIndex == 0 ? 0 : 3;
	}

	@Override
	public Double getValueAt(int series, int itemIndex) {
		return MarginDataset2.getPrimaryDatasetOf(owner).getValueAt(series, mapScenarioIndex(itemIndex));
	}

	@Override
	public int getItemCount(int series) {
		// A series has points only when its primary series holds all four extremes; any other
		// count hides it.
		return MarginDataset2.getPrimaryDatasetOf(owner).getItemCount(series) == 4 ? 2 : 0;
	}

	@Override
	public int getSeriesCount() {
		return MarginDataset2.getConfig(owner).isReady() ? super.getSeriesCount() : 0;
	}

	@Override
	public Number getX(int series, int itemIndex) {
		return MarginDataset2.getPrimaryDatasetOf(owner).getX(series, mapScenarioIndex(itemIndex));
	}

	@Override
	public Number getY(int series, int itemIndex) {

		Number y = MarginDataset2.getPrimaryDatasetOf(owner).getY(series, mapScenarioIndex(itemIndex));
		if (y == null) {
			return null;
		}
		ScenarioKey k = getSeriesInfo(series);
		if (k == null) {
			return null;
		}
		ScenarioGroup group = k.getScenarioGroup();
		// Example: primary Y of 10 with an extreme down fraction of 0.5 gives 5 for item 0; a NaN
		// fraction drops the point.
		double frac = itemIndex == 0 ? group.getCoverFractionExtremeDown() : group.getCoverFractionExtremeUp();
		return Double.isNaN(frac) ? null : y.doubleValue() * frac;
	}

	/**
	 * @see CellLookup#cellValue(int, int)
	 */
	@Override
	public double cellValue(int seriesIndex, int itemIndex) {
		return MarginDataset2.getPrimaryDatasetOf(owner).cellValue(seriesIndex, mapScenarioIndex(itemIndex));
	}

	/**
	 * @see CellLookup#cellLabel(int, int)
	 */
	@Override
	public String cellLabel(int seriesIndex, int itemIndex) {
		return MarginDataset2.getPrimaryDatasetOf(owner).cellLabel(seriesIndex, mapScenarioIndex(itemIndex));
	}

}
