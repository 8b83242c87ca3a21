package com.solvirix.riskNav.model.tps;

/** Task to rebuild the owner model */
class RefreshTask3 implements Runnable
{
   final BondTpsModel owner;

   /**
    * Task that calls BondTpsModel.rebuild on the given model when run.
    */
   RefreshTask3(BondTpsModel model)
   {
      owner = model;
   }

   @Override
   public void run()
   {
      BondTpsModel.rebuild(owner);
   }
}
