/*
 * Drills open one member's row in the pivot, then scrolls to a contract once the new result is in.
 * The drill query key is built from the current result and runs after the pivot's refresh delay. A
 * scroll task for the contract is scheduled with that same delay.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyResult;

class ResultRefresher implements Runnable {
    private final ContractScroller owner;
    private final PivotModel model;
    private final MyMember member;
    private final Integer conid;
    private final int row;
    private final int depth;
    
    public ResultRefresher(ContractScroller owner, PivotModel model, MyMember member, Integer conid, int row, int depth) {
        this.owner = owner;
        this.model = model;
        this.member = member;
        this.conid = conid;
        this.row = row;
        this.depth = depth;
    }
    
    @Override
    public void run() {
        MyResult result = model.getResult();
        // No result means no query builder, so neither the drill nor the scroll happens.
        if (result == null) {
            return;
        }
        String key = result.getQueryBuilder().drillMemberQuery(row, member, model);
        
        PivotTable pt = ContractScroller.pivotOf(owner);
        long delay = pt.getRefreshDelay(); 
           
        Runnable later = createScrollTask();
        // The scroll task is scheduled before the query is issued, and both use one delay.
        ContractScroller.runLaterOf(owner, later, delay);
        pt.executeQueryAfter(key, delay);
    }
    
    /**
     * Subclasses can override this to change what runs after the drill.
     */
    protected Runnable createScrollTask() {
        return owner.scrollTaskForConid(conid, depth);
    }
}
