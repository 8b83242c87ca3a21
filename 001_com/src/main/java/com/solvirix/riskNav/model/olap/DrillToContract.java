/*
 * Drills the pivot down to a contract's row, or else retries the scroll one level deeper. run
 * looks up a ContractRow for each expected contract in the current result. If the target contract
 * is among them, a DrillToRow task is queued on the pivot's update queue. Otherwise a warning is
 * logged, and ContractScroller.scrollToContract is called with depth plus one.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.solvirix.pivot.PivotTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DrillToContract implements Runnable {

    private final ContractScroller owner;
    private final List<ContractID> contracts;
    private final ContractID contract;
    private final int depth;
    
    public DrillToContract(ContractScroller owner, List<ContractID> contracts, ContractID contract, int depth) {
        this.owner = owner;
        // The caller's list is copied, so later changes to it do not affect this task.
        this.contracts = Collections.unmodifiableList(new ArrayList<>(contracts));
        this.contract = contract;
        this.depth = depth;
    }

    @Override
    public void run() {
        boolean didDrill = drillToRow();
        if (!didDrill) {
            drillNext();
        }
    }

    private boolean drillToRow() {
        // Contracts with no matching row are dropped here, so members may be shorter than
        // contracts.
        List<ContractRow> members = ContractScroller.membersFor(owner, contracts);
        // The target has to be among the expected contracts. With an empty list, as drillContract
        // passes, this is false, and the task goes straight to the next depth.
        boolean hasMember = containsContract(members, contract);
        if (hasMember) {
            DrillToRow refresher = new DrillToRow(owner, members, contract, depth);
            PivotTable pt = ContractScroller.pivotOf(owner);
            pt.getUpdateQueue().enqueue(refresher);
            return true;
        }
        else {
            LogWriter.Warn(this, new Object[]{"Couldn't find the row of scroll-conid => not drilling"});
            return false;
        }
    }

    /**
     * @param members
     * @param contract
     * @return
     */
    private boolean containsContract(List<ContractRow> members, ContractID contract) {
        for (ContractRow member : members) {
            if (member.getContract().equals(contract))
                return true;
        }
        return false;
    }

    private void drillNext() {
        // At depth 2 or more, scrollToContract stops drilling and uses the report path instead.
        owner.scrollToContract(contracts, contract, depth + 1);
    }
}
