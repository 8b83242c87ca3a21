/*
 * Supplies four price-band values for each visible series. Item 0 is the extreme down price, 1 the
 * down price, 2 the up price and 3 the extreme up price. X positions come from those prices
 * through the owner's domain mapping. Y positions come from scenarioValues, a per-scenario table
 * that loadValues builds, so loadValues has to run before getY returns anything. cellValue instead
 * reads the same four extremes straight from the series' scenario group.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.util.Maps;
import com.ib.risknav.odm.briefmargin.Scenario;
import com.ib.risknav.odm.briefmargin.ScenarioGroup;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtilities;

/**
 * Dataset providing scenario extreme down, down, up and extreme up values
 */
class ScenarioExtremesDataset extends MarginDatasetBase implements CellLookup {

	/** scenario id , List of values for vertical axis lookup */
	private final Map<Integer, List<Double>> scenarioValues;

	ScenarioExtremesDataset(MarginDataset2 owner) {
		super(owner);
		// Sized from the owner's series count, but keyed by scenario id, not by series index.
		this.scenarioValues = Maps.newHashMap(owner.getSeriesCount());
	}

	@Override
	void fireChange() {
		fireDatasetChanged();
	}

	@Override
	public int getItemCount(int seriesIndex) {
		// Series of mark-to-settlement groups, and all series in percentage-from-close axis mode,
		// get no items.
		return isSeriesVisible(seriesIndex) && !MarginDataset2.getScenarioData(owner).getEntry(seriesIndex).getScenarioGroup().isMarkToSettlement()
				&& MarginDataset2.getConfig(owner).getAxisMode() != DomainAxisMode.PercetangeWrtClose ? 4 : 0;
	}

	@Override
	public Range getScrollableDomainBounds() {
		return DatasetUtilities.iterateDomainBounds(this);
	}

	@Override
	public double cellValue(int seriesIndex, int valueType) {
		ScenarioKey sk = owner.getSeriesInfo(seriesIndex);
		return switch (valueType) {
			case 0 -> sk.getScenarioGroup().getExtremeDown();
			case 1 -> sk.getScenarioGroup().getDown();
			case 2 -> sk.getScenarioGroup().getUp();
			case 3 -> sk.getScenarioGroup().getExtremeUp();
			// Any index outside 0..3 yields NaN.
			default -> Double.NaN;
		};
	}

	/**
	 * @see CellLookup#cellLabel(int, int)
	 */
	@Override
	public String cellLabel(int seriesIndex, int valueType) {
		String group = getSeriesInfo(seriesIndex).getGroupName();
		String which;
		switch (valueType) {
			case 0:
				which = MarginDataset2.getEUpLabel();
				break;
			case 1:
				which = MarginDataset2.getDownLabel();
				break;
			case 2:
				which = MarginDataset2.getUpLabel();
				break;
			case 3:
				which = MarginDataset2.getEDownLabel();
				break;
			default:
				// Any index outside 0..3 has no label.
				return null;
		}
		// The label is the group name and the value label joined by one space.
		return group + ' ' + which;
	}

	public double getUpValue(int seriesIndex) {
		return Doubles.notNull(getValueAt(seriesIndex, 1));
	}

	public double getDownValue(int seriesIndex) {
		return Doubles.notNull(getValueAt(seriesIndex, 2));
	}

	@Override
	public Double getValueAt(int seriesIndex, int itemIndex) {
		if (!isSeriesVisible(seriesIndex)) {
			return null;
		}
		PriceBand d = MarginDataset2.getScenarioData(owner).lookupByIndex(seriesIndex);
		
		// NaN values are reported as missing
		Double value = switch (itemIndex) {
			case 0 -> d.getExtremeDownPrice();
			case 1 -> d.getDownPrice();
			case 2 -> d.getUpPrice();
			case 3 -> d.getExtremeUpPrice();
			default -> Double.NaN;
		};
		// NaN prices, including any item index outside 0..3, come back as null so no point is
		// plotted.
		return value.isNaN() ? null : value;
	}

	@Override
	public Number getX(int series, int value) {
		Double d = getValueAt(series, value);
		return owner.toDomainValue(d);
	}

	@Override
	public Number getY(int series, int itemIndex) {
		// The series index selects a scenario id, and all series that share that id share one list
		// of values.
		Integer scenarioId = MarginDataset2.getScenarioData(owner).getEntry(series).getScenarioId();
		List<Double> values = scenarioValues.get(scenarioId);
		// With no list loaded for the scenario id, the point gets no Y value.
		return values == null ? null : values.get(itemIndex);
	}

	void loadValues() {
		// Rebuilt from scratch, so scenarios that are no longer in any group drop out.
		scenarioValues.clear();
		for (ScenarioGroup va : MarginDataset2.getClassGroup(owner).getGroups()) {
			if (va.isMarkToSettlement()) {
				continue;
			}
			PriceBand da = MarginDataset2.getScenarioData(owner).lookupByName(va.getName());
			if (da == null) {
				continue;
			}
			// Each of the four prices is mapped to a value per scenario id of the group.
			Set<Integer> scenarioIds = va.getScenarios().stream().map(Scenario::getId).collect(Collectors.toSet());
			Map<Integer, Double> eup = buildMap(da.getExtremeDownPrice(), scenarioIds);
			Map<Integer, Double> eu = buildMap(da.getExtremeUpPrice(), scenarioIds);
			Map<Integer, Double> dp = buildMap(da.getDownPrice(), scenarioIds);
			Map<Integer, Double> up = buildMap(da.getUpPrice(), scenarioIds);
			for (Integer id : scenarioIds) {

				scenarioValues.put(id, Arrays.asList(eup.get(id), dp.get(id), up.get(id), eu.get(id)));
			}
		}
	}

	private Map<Integer, Double> buildMap(double d, Set<Integer> ids) {
		Map<Integer, Double> map = null;
		// Prices of -1 or below, and NaN, give an empty map, so the matching list entries are
		// null.
		if (d > -1 && !Double.isNaN(d)) {
			map = MarginDataset2.getScenarioData(owner).mapByKey(d, ids);
		}
		return Maps.notNull(map);
	}
}
