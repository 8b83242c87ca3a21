/*
 * Runnable that applies a new issuer to the owner model and then recalculates it.
 */
package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.util.IssuerWrapper;

/**
 * Applies a changed issuer and recalculates the owner model.
 */
class IssuerChangeTask implements Runnable
{
   final BondTpsModel owner;
   final IssuerWrapper contract;

   IssuerChangeTask(BondTpsModel model, IssuerWrapper conSummary)
   {
      owner = model;
      contract = conSummary;
   }

   @Override
   public void run()
   {
      IssuerWrapper info = BondTpsModel.getIssuerInfo(owner);
      // With a non-zero check state, an unchanged issuer id returns before recalculating. With
      // state 0 the issuer is not stored, but the recalc still runs.
      boolean boo = ContractPosition.getCheckState() != 0;

      if (boo)
      {
         if (info.getIssuerId().equals(contract.getIssuerId()))
            return; // skip recalc

         BondTpsModel.setIssuerInfo(owner, contract);
      }
      BondTpsModel.recalc(owner);
   }
}
