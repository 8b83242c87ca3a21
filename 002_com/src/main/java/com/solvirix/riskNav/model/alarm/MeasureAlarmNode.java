package com.solvirix.riskNav.model.alarm;

/**
 * Filtered node without a parent, keyed by the measure key.
 */
class MeasureAlarmNode extends FilteredAlarmNode<NoFilterFilter, ContentAlarmNode> {

	/**
	 * Once a category is chosen, the child under MEASURE_KEY is skipped.
	 */
	public MeasureAlarmNode() {
		super(null, null, NoFilterFilter.getInstance(), AlarmContext.MEASURE_KEY);
	}

}
