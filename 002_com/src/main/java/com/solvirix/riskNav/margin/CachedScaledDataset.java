/*
 * Scales each point of the owner's data by a factor fetched from the scenario data's
 * alternative-scenario values and cached per (series, item) pair. Cached factors are kept until
 * clearCache is called, so it must run whenever those values change.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.util.data.Tuple2;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Dataset returns values that depend on the current scaling factors applied.
 */
class CachedScaledDataset extends MarginDatasetBase {

	/**
	 * Kept as a field so getY does not create a new method reference on each lookup.
	 */
	private final Function<Tuple2<Integer, Integer>, ? extends Double> mapper = this::computeValue ;

	Map<Tuple2<Integer, Integer>, Double> cache = new HashMap<>();

	CachedScaledDataset(MarginDataset2 owner) {
		super(owner);
	}

	void clearCache() {
		cache.clear();
	}

	@Override
	public int getSeriesCount() {
		// Reports no series until the configuration is ready.
		return MarginDataset2.getConfig(owner).isReady() ? super.getSeriesCount() : 0;
	}


	@Override
	public Number getY(int series, int itemIndex) {
		Number y = owner.getY(series, itemIndex);
		if (y != null) {
			double value = y.doubleValue();
			// computeIfAbsent stores no entry when computeValue returns null, so missing factors
			// are looked up again on each call.
			Double scaling = cache.computeIfAbsent(new Tuple2<Integer, Integer>(series, itemIndex), mapper);
			y = scaling == null ? null : value * scaling;
		}
		return y;
	}

	private Double computeValue (Tuple2<Integer, Integer> coordinate) {
		int seriesIndex = coordinate.a() ;
		int itemIndex = coordinate.b() ;
        return MarginDataset2.getScenarioData(owner).getValueAltScenario(MarginDataset2.getScenarioIndexOf(owner, seriesIndex), itemIndex);
	}
}
