/*
 * Holds one BondTpsModel and, each time it runs, hands it to the static BondTpsModel.recalc.
 */
package com.solvirix.riskNav.model.tps;

/**
 * Recalculates the owner model.
 */
class RecalcTask implements Runnable
{
   final BondTpsModel owner;

   RecalcTask(BondTpsModel model)
   {
      owner = model;
   }

   @Override
   public void run()
   {
      BondTpsModel.recalc(owner);
   }
}
