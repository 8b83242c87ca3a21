package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants;

import javax.swing.tree.TreeNode;

/**
 * This is the container for all Measures for a single Bond.
 */
class BondAlarmNode extends AlarmTreeNode2<MeasureAlarmNode, RootAlarmNode<?>>
{
	/** Constructor. */
	public BondAlarmNode(TreeNode parent, String name, MeasureAlarmNode content)
	{
		super(parent, name, content);
	}

	/** For parent.Measure filter out all children objects by non-used category. */
	@Override
	public boolean filterCategory(RiskNavConstants.TabCategory category, boolean important)
	{
		// Visibility is decided by the measure node content, which gets both the category and the
		// important flag.
		return content.filterCategory(category, important);
	}

}
