package com.solvirix.riskNav.model.olap;

/** Scrolls to a contract on the next idle event. There's usually no point in doing otherwise 
 * because events are scheduled (and processed) asynchronously*/
class ScrollWhenIdle implements Runnable {
    final Integer conid;
    final int depth;
    final ContractScroller owner;
    
    ScrollWhenIdle(ContractScroller owner, Integer conid, int depth) {
        this.owner = owner;
        this.conid = conid;
        this.depth = depth;
    }
    
    @Override
    public void run() {
        if (!ContractScroller.pivotOf(owner).getFilterTable().isEditing()) { // skip while a filter value is being edited
            ContractScroller.drillConidFor(owner, conid, depth);
        }
    }
}
