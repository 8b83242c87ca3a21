/*
 * Runnable that fetches the label's contract and, if found, writes it into the label's text.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.contract.ContractID;

class ContractIdTask implements Runnable
{
  final ContractReferenceLabel host;

  ContractIdTask(ContractReferenceLabel host)
  {
    this.host = host;
  }

  @Override
  public void run()
  {
    final ContractID contractId = ContractReferenceLabel.getContract(host);
    // A null lookup leaves the label's current text untouched.
    if (contractId != null)
    {
      host.updateText(contractId);
    }
  }
}
