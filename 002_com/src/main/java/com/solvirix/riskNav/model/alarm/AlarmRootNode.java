package com.solvirix.riskNav.model.alarm;

/**
 * The root node of the alarm tree.
 * Shall not be visible anywhere. Take the children.
 */
class AlarmRootNode extends FilteredAlarmNode<NoFilterFilter, OtherAlarmNode>
{
	/**
	 * Constructor.
	 */
	public AlarmRootNode()
	{
		// Root has no parent and no name; it uses the shared no-op filter and the model's root
		// configuration.
		super(null, null, NoFilterFilter.getInstance(), AlarmContext.ROOT_CONFIG);
	}
}
