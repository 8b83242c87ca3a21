package com.solvirix.riskNav.model.alarm;

/**
 * Intermediate node of the condition subtree.
 */
class ConditionGroupNode extends AlarmNodeGroup<EmptyTabCategoryFilter, DelegatingAlarmNode> {

    public ConditionGroupNode() {
        // Children stored under AlarmContext.CONDITION_KEY are skipped when subtrees are included.
        super(null, null, EmptyTabCategoryFilter.getInstance(), AlarmContext.CONDITION_KEY);
    }

}
