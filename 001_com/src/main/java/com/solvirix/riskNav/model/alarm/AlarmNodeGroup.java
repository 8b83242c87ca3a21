package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Map;

import javax.swing.tree.TreeNode;

/**
 * Intermediate node.
 *
 * @param <Content> content type stored at the node
 * @param <Node>    children type
 */
abstract class AlarmNodeGroup<Content extends TabCategoryFilter, Node extends AlarmNode<?, ?>> extends AlarmNode<Content, Node> {

    private final String conditionKey;

    public AlarmNodeGroup(final TreeNode parent, final String nodeUID, final Content content, String conditionKey) {
        super(parent, nodeUID, content);
        this.conditionKey = conditionKey;
    }

    /**
     * True if any child accepts the category. With includeSubTrees set, the child under this
     * group's condition key is not consulted.
     */
    @Override
    public boolean matchesCategory(final RiskNavConstants.TabCategory category, final boolean includeSubTrees) {
        for (final Map.Entry<String, Node> me : super.getChildEntries()) {
            boolean keyAccepted = matchesKey(includeSubTrees, me.getKey());
            if (keyAccepted && me.getValue().accepts(category)) return true;
        }
        return false;
    }

    // with the flag set, the child stored under the condition key is skipped
    private boolean matchesKey(boolean includeAllSubtrees, String key) {
        // Example: with the flag set and a child stored under conditionKey, that child is skipped;
        // with the flag clear, every key passes.
        return !includeAllSubtrees || !key.equals(conditionKey);
    }
}
