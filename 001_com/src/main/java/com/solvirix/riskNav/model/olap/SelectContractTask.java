/*
 * Scrolls to one contract's row, optionally expanding it, and then selects that contract. It does
 * nothing while the filter table is being edited.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Arrays;

class SelectContractTask implements Runnable {
    final ContractID contract;
    final int depth;
    final boolean expand;
    final ContractScroller owner;
    
    SelectContractTask(ContractScroller owner, ContractID contract, int depth, boolean expand) {
        this.owner = owner;
        this.contract = contract;
        this.depth = depth;
        this.expand = expand;
    }
    
    @Override
    public void run() {
        if (!ContractScroller.pivotOf(owner).getFilterTable().isEditing()) { // skip while a filter value is being edited
            ContractScroller.drillContractOf(owner, contract, depth, expand);
            // Selection still happens when drillContract found no row and passed the work on to
            // scrollToContract.
            ContractScroller.selectContractsOf(owner, Arrays.asList(contract));
        }
    }
}
