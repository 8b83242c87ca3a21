/*
 * Runnable carrying the id of a removed contract; when run, it hands the owner model and that id
 * to BondTpsModel.removeContract.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;

/**
 * A contract was removed from the portfolio
 */
class ContractRemoveTask implements Runnable
{
   final ContractID contractId;
   final BondTpsModel owner;

   ContractRemoveTask(BondTpsModel model, ContractID conid)
   {
      owner = model;
      contractId = conid;
   }

   @Override
   public void run()
   {
      BondTpsModel.removeContract(owner, contractId);
   }
}
