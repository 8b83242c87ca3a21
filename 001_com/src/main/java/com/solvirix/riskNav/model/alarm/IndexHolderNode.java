/*
 * Tree node holding an AlarmTreeIndex as content. Its category match is decided by the index's
 * accepts check alone, and the includeSubTrees flag plays no part here.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import javax.swing.tree.TreeNode;

/**
 * Node with a content of type {@link AlarmTreeIndex}.
 */
class IndexHolderNode extends AlarmNode<AlarmTreeIndex, AlarmLeafNode<?>> {

    public IndexHolderNode(final TreeNode parent, final String nodeUID, final AlarmTreeIndex content) {
        super(parent, nodeUID, content);
    }

    @Override
    public boolean matchesCategory(final RiskNavConstants.TabCategory category, final boolean includeSubTrees) {
        return content.accepts(category);
    }

}
