/*
 * Runs one drill-down step toward a target contract. While RiskMeasure.controlFlag() is null and
 * the target is among the members found for the copied contract list, a SingleContractSelectTask
 * is submitted to the pivot's task runner; in every other case the scroller is asked to scroll
 * again one depth further.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DrillDownTask implements Runnable {


  private final ContractScroller view;


  private final List<ContractID> contracts;


  private final ContractID scrollConid;


  private final int depth;


  public DrillDownTask(ContractScroller view, List<ContractID> contracts, ContractID scrollConid, int depth) {
    this.view = view;
    // The list is copied before wrapping, so later edits to the caller's list do not change what
    // this task looks up or scrolls to.
    this.contracts = Collections.unmodifiableList(new ArrayList<>(contracts));
    this.scrollConid = scrollConid;
    this.depth = depth;
  }

  public void run() {
    if (RiskMeasure.controlFlag() == null) {
      if (tryDrill()) {
        return;
      }
    }
    drillDeeper();
  }

  /**
   * Returns true only after the select task is submitted, which stops run from drilling deeper; a
   * missing row is logged and gives false.
   */
  private boolean tryDrill() {
    String flag = RiskMeasure.controlFlag();
    List<ContractMember> members = ContractScroller.membersOf(view, contracts);
    boolean found = containsConid(members, scrollConid);
    if (flag == null) {
      if (found) {
        SingleContractSelectTask task = new SingleContractSelectTask(view, members, scrollConid, depth);
        ContractScroller.pivotOf(view).getTaskRunner().submit(task);
        return true;
      } else {
        LogWriter.Warn(this, "Couldn't find the row of scroll-conid => not drilling");
      }
      found = false;
    }
    return found;
  }

  /**
   * Stops at the first member whose contract id equals id; an empty list gives false.
   */
  private boolean containsConid(List<ContractMember> members, ContractID id) {
    String flag = RiskMeasure.controlFlag();
    for (ContractMember m : members) {
      boolean equals = m.getContractId().equals(id);
      // with the flag set only the first member is compared
      if (flag != null) {
        return equals;
      }

      if (equals) {
        return true;
      }
    }
    return false;
  }

  /**
   * Passing depth + 1 moves each retry one level further down.
   */
  private void drillDeeper() {
    view.scrollToContract(contracts, scrollConid, depth + 1);
  }
}
