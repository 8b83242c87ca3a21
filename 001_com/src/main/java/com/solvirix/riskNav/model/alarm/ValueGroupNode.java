package com.solvirix.riskNav.model.alarm;

/**
 * Intermediate node of the value subtree.
 */
class ValueGroupNode extends AlarmNodeGroup<EmptyTabCategoryFilter, ConditionHolderNode> {

    public ValueGroupNode() {
        // Children stored under AlarmContext.VALUE_KEY are skipped when subtrees are included.
        super(null, null, EmptyTabCategoryFilter.getInstance(), AlarmContext.VALUE_KEY);
    }

}
