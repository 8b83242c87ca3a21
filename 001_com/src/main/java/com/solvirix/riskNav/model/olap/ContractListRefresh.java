/*
 * Re-runs the pivot query so that the given contract rows are drilled, then selects those
 * contracts. When the list has a first contract, a SelectContractTask for it is scheduled after
 * the pivot's refresh delay, and the query runs after that same delay. Otherwise the query runs at
 * once.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyResult;

import java.util.ArrayList;
import java.util.List;

class ContractListRefresh implements Runnable {
    protected final ContractScroller owner;
    protected final PivotModel model;

    protected final List<ContractRow> items;
    protected final int depth;

    public ContractListRefresh(ContractScroller owner, List<ContractRow> items) {
        this(owner, items, 0);
    }
    
    public ContractListRefresh(ContractScroller owner, List<ContractRow> items, int depth) {
        this.owner = owner;
        // The model is captured when the task is built, so run uses that model even if the pivot's
        // model changes before the task runs.
        this.model = ContractScroller.pivotOf(owner).getModel();
        this.items = items;
        this.depth = depth;
    }
    
    @Override
    public void run() {
        MyResult result = model.getResult();
        // With no result yet there is no query builder to ask, so the task does nothing and
        // selects nothing.
        if (result == null) {
            return;
        }

        // A copy of the rows is handed to the query builder, so changes made there do not reach
        // items.
        String key = result.getQueryBuilder().drillRowsQuery(new ArrayList<>(items), model, -1);
        
        PivotTable pt = ContractScroller.pivotOf(owner);
        long delay = pt.getRefreshDelay();
        
        Runnable first = firstScrollTask();
        
        if (first == null) {
            pt.executeQuery(key);
            selectAfterRefresh();
            return;
        }
        else {
            // The scroll and the query share one delay, so the scroll is queued to run around when
            // the refreshed rows exist.
            ContractScroller.runLaterOf(owner, first, delay);
            pt.executeQueryAfter(key, delay);
        }
        
        selectAfterRefresh();
    }

    private void selectAfterRefresh() {
        List <ContractID> contracts = ContractScroller.contractIdsFrom(items);
        ContractScroller.selectContractsOf(owner, contracts);
    }

    protected Runnable firstScrollTask() {
        // A null or empty list yields no first contract, so run takes the immediate-query branch.
        ContractID conid = items == null ? null : (items.isEmpty() ? null : items.get(0).getContract());
        return conid == null ? null : ContractScroller.createScrollSelectOf(owner, conid, depth, false);
    }
}
