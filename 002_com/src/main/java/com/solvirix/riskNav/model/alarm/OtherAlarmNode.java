package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants;

import javax.swing.tree.TreeNode;

/**
 * This is the container for all categories, but not Bond.
 */
class OtherAlarmNode extends AlarmTreeNode2<AlarmStore, RootAlarmNode<?>>
{
	/** Constructor. */
	public OtherAlarmNode(TreeNode parent, String name, AlarmStore content)
	{
		super(parent,name, content);
	}

	@Override
	public boolean filterCategory(RiskNavConstants.TabCategory category, boolean important)
	{
		// The important flag is ignored here; only the cache's visibility for the category counts.
		return content.isVisible(category);
	}

}
