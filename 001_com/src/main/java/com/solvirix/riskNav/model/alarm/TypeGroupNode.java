package com.solvirix.riskNav.model.alarm;

/**
 * Intermediate node of the type subtree.
 */
class TypeGroupNode extends AlarmNodeGroup<EmptyTabCategoryFilter, IndexHolderNode> {

    public TypeGroupNode() {
        // Children stored under AlarmContext.TYPE_KEY are skipped when subtrees are included.
        super(null, null, EmptyTabCategoryFilter.getInstance(), AlarmContext.TYPE_KEY);
    }

}
