/*
 * Tree node whose content is a ConditionGroupNode subtree. Category matching is handed whole to
 * that subtree with the includeSubTrees flag passed on, so this node answers exactly as the
 * subtree does.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import javax.swing.tree.TreeNode;

/**
 * Node with a content of type {@link ConditionGroupNode}.
 */
class ConditionHolderNode extends AlarmNode<ConditionGroupNode, AlarmLeafNode<?>> {

    public ConditionHolderNode(final TreeNode parent, final String nodeUID, final ConditionGroupNode subTree) {
        super(parent, nodeUID, subTree);
    }

    @Override
    public boolean matchesCategory(final RiskNavConstants.TabCategory category, final boolean includeSubTrees) {
        return content.matchesCategory(category, includeSubTrees);
    }

}
