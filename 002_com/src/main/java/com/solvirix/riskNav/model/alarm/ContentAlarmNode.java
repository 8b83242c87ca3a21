/*
 * Tree node whose content is an AlarmRootNode and whose children are OtherAlarmNodes; its category
 * visibility is decided entirely by the content's filterCategory, called with the same arguments.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import javax.swing.tree.TreeNode;

class ContentAlarmNode extends AlarmTreeNode2<AlarmRootNode, OtherAlarmNode> {

	public ContentAlarmNode(TreeNode parent, String name, AlarmRootNode content) {
		super(parent, name, content);
	}

	@Override
	public boolean filterCategory(TabCategory category, boolean categoryChoiceMade) {
		return content.filterCategory(category, categoryChoiceMade);
	}

}
