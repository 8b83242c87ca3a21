package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.log.LogWriter;

import java.util.Objects;

/**
 * Apply a new portfolio filter in a worker callback action.
 *
 */
class FilterApplyTask implements Runnable
{
   final PositionFilter filter;
   final long sequence;
   final BondTpsModel owner;

   FilterApplyTask(BondTpsModel model, PositionFilter newFilter, long key)
   {
      owner = model;
      filter = newFilter;
      sequence = key;
   }

   @Override
   public void run()
   {
      int flag = ContractPosition.getGuardFlag();

      try
      {
         PositionFilter oldFilter = BondTpsModel.getFilter(owner);

         BondTpsModel.setFilter(this.owner, filter);

         // A non-zero guard flag skips the check below, so the recalc always runs.
         if (flag == 0)
         {
            // unchanged data source and currency need no recalculation
            if (oldFilter != null && Objects.equals(oldFilter.getDataSource(),
               BondTpsModel.getFilter(owner).getDataSource()) && Objects.equals(oldFilter.getCurrency(),
                  BondTpsModel.getFilter(owner).getCurrency()))
               return;
         }

         // Locks only this task object, so it does not serialize recalcs started by other task
         // instances.
         synchronized (this)
         {
            LogWriter.Info(this, new Object[] { "Apply filter", BondTpsModel.getFilter(owner), owner.portfolio.getKey() });
            BondTpsModel.recalc(owner);
         }
      }
      finally
      {
         // Runs on every path, early return and exception included, so the busy flag and sequence
         // time are always updated.
         BondTpsModel.getBusyFlag(owner).set(true);
         owner.setTime(sequence);
      }
   }
}
