/*
 * Change set describing a whole deleted registry. It carries no updated values, and instead of a
 * stored removal set it reports as removed every contract listed in the registry entry for its
 * contract id.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

import java.util.Collections;
import java.util.Set;

public class RegistryDeletedChanges extends ManualBetaChanges {

  private final ContractID contractId;

  /**
   * create an instance
   */
  public RegistryDeletedChanges(ContractID contractId) {
    super(Collections.<ContractID, Double>emptyMap(), Collections.<ContractID>emptySet());
    this.contractId = contractId;
  }

  @Override
  public Set<ContractID> getRemoved() {
    // Computed from Messages.getRegistry() on each call, so the result reflects the registry at
    // call time rather than at construction.
    return Messages.getRegistry().lookup(contractId).getContracts().keySet();
  }
  
  @Override
  public boolean isRegistryDeleted() {
    return true;
  }
  
  @Override
  public String toString() {
    return "Deleted registry for " + contractId + ". " + super.toString();
  }
}
