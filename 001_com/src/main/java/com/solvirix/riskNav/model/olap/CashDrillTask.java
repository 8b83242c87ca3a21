/*
 * Drills the pivot's Cash row open so that a contract not yet visible can be scrolled to, or else
 * retries the scroll one level deeper. run scans the current table for the Cash member. On a hit
 * it puts a ResultRefresher, holding that row index, on the pivot's update queue; on a miss it
 * calls ContractScroller.scrollToConid again with depth plus one.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.model.Result;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.util.RiskNavConstants;

class CashDrillTask implements Runnable {
    private final ContractScroller owner;
    private final Integer conid;
    private final int depth;
    
    public CashDrillTask(ContractScroller owner, Integer conid, int depth) {
        this.owner = owner;
        this.conid = conid;
        this.depth = depth;
    }
    
    @Override
    public void run() {
        boolean didDrill = drillToCash();
        if (!didDrill) {
            drillNext();
        }
    }
    
    private boolean drillToCash() {
        Result result = ContractScroller.pivotOf(owner).getModel().getTableModel();
        int contractDimension = result.indexOfDimension(RiskNavConstants.contractsDimensionName);
        
        // [Contract].[All].[Cash]
        
        for (int i = 0, end = result.getRowCount(); i < end; i++) {
            Object cell = result.getValueAt(i, contractDimension);
            // Cells that are not members, such as plain values, are skipped, so only row headers
            // can match.
            if (cell instanceof MyMember) {
                MyMember member = (MyMember) cell;
                if ("[Contract].[All].[Cash]".equals(member.getUniqueName())) {
                    PivotTable pivot = ContractScroller.pivotOf(owner);
                    PivotModel model = pivot.getModel();
                    ResultRefresher refresher = new ResultRefresher(owner, model, member, conid, i, depth);
                    // Only the first Cash row found is drilled, and the scan stops there.
                    pivot.getUpdateQueue().enqueue(refresher);
                    return true;
                }
            }
        }
        return false;
    }
    
    private void drillNext() {
        // Raising depth bounds the retries: scrollToConid only builds another CashDrillTask while
        // depth is below 2, so a task at depth 1 hands over to the report path at depth 2.
        owner.scrollToConid(conid, depth + 1);
    }
}
