/*
 * Runnable that writes a debug dump of the owner model's aggregation to the log. It writes a
 * separator line, then a header with the tab category, portfolio key, issuer info and position
 * count, then the aggregation's own dump for the owner's reference contract.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.log.LogWriter;

class DebugDumpTask implements Runnable
{
   final BondTpsModel owner;

   DebugDumpTask(BondTpsModel model)
   {
      owner = model;
   }

   @Override
   public void run()
   {
      LogWriter.Info(this, "------------------------------------------------------------------------");

      LogWriter.Info(this, " ------[" +
                           owner.getTabCategory() +
                           " aggregation Debug | " +
                           owner.portfolio.getKey() +
                           " | " +
                           BondTpsModel.getIssuerInfo(owner) +
                           " | " +
                           BondTpsModel.getPortfolioAggregation(owner).portfolio().getPositions().size() +
                           " positions" +
                           "]---------");

      BondTpsModel.getAggregation(owner).dumpDebugLog(owner.getReferenceContractID());
   }
}
