/*
 * Runnable that refreshes the owner model, sets its aggregation to null, and then asks the owner
 * for another refresh.
 */
package com.solvirix.riskNav.model.tps;

import psagg.TPSAggregation;

class ClearTask2 implements Runnable
{
   final BondTpsModel owner;

   ClearTask2(BondTpsModel model)
   {
      owner = model;
   }

   @Override
   public void run()
   {
      BondTpsModel.refresh(owner);

      BondTpsModel.setAggregation(owner, (TPSAggregation<ComboPosition>)null);

      owner.requestRefresh();
   }
}
