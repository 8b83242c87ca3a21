package com.solvirix.riskNav.util;

import java.util.Comparator;

/**
 * A plot series with its place in the legend. The two names of that place answer each other;
 * an implementation gives one of them.
 */
public interface IndexedSeries {

	/** Orders series by their place in the legend. */
	Comparator<IndexedSeries> BY_ORDER = Comparator.comparing(IndexedSeries::getOrder);

	/**
	 * If neither is overridden, the two defaults call each other until the stack overflows.
	 */
	default Integer getOrder() {
		return getSeriesIndex();
	}

	default Integer getSeriesIndex() {
		return getOrder();
	}
}
