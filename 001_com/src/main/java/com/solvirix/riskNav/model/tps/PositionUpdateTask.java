/*
 * Runnable carrying one contract id and its changed combo position; when run, it passes both, with
 * the owner, to BondTpsModel.updatePosition.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;

class PositionUpdateTask implements Runnable
{
   final ContractID contractId;
   final BondTpsModel owner;
   final ComboPosition position;

   PositionUpdateTask(BondTpsModel model, ContractID conid, ComboPosition comboPos)
   {
      owner = model;
      contractId = conid;
      position = comboPos;
   }

   @Override
   public void run()
   {
      BondTpsModel.updatePosition(owner, contractId, position);
   }
}
