package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@link HashMap} that additionally tracks a set of individual
 * {@link RiskMeasure}s.
 */
class MeasureTrackingMap<K, V> extends HashMap<K, V> {
	
	/**
	 * Grows through addMeasures only, so the tracked set never shrinks.
	 */
	private Set<RiskMeasure> measures;
	
	public MeasureTrackingMap() {
		// Starts with a small capacity of 8; the map grows as needed.
		super(8);
		measures = new HashSet<RiskMeasure>();
	}
	
	/**
	 * Populate the list of {@link RiskMeasure}s being tracked.
	 * 
	 * @param tracked the set of risk measures being tracked by this instance.
	 */
	public void addMeasures(Set<RiskMeasure> tracked) {
		// Duplicates are ignored because the measures are kept in a set.
		measures.addAll(tracked);
	}
	
	/**
	 * Return whether or not this instance is tracking the specified measure.
	 * 
	 * @param measure the measure being analyzed.
	 * @return {@code true} if the specified measure is being tracked,
	 * 			{@code false} otherwise.
	 */
	public boolean hasMeasure(RiskMeasure measure) {
		return measures.contains(measure);
	}

}
