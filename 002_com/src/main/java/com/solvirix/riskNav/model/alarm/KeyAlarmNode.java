package com.solvirix.riskNav.model.alarm;

/**
 * Filtered node without a parent, keyed by the key name.
 */
class KeyAlarmNode extends FilteredAlarmNode<NoFilterFilter, BondAlarmNode> {

	/**
	 * Once a category is chosen, the child under KEY_NAME is skipped.
	 */
	public KeyAlarmNode() {
		super(null, null, NoFilterFilter.getInstance(), AlarmContext.KEY_NAME);
	}

}
