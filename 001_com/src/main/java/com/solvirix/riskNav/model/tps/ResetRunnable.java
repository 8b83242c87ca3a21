/*
 * Holds one BondTpsModel and, on each run, passes it to the static BondTpsModel.refresh.
 */
package com.solvirix.riskNav.model.tps;

/**
 * Refreshes the owner model
 */
class ResetRunnable implements Runnable
{
   final BondTpsModel owner;

   ResetRunnable(BondTpsModel model)
   {
      owner = model;
   }

   @Override
   public void run()
   {
      BondTpsModel.refresh(owner);
   }
}
