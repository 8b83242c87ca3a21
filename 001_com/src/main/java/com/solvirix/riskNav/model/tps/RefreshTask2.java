/*
 * Runnable queued by PlotSliceCache.scheduleRefresh. It records its sequence through setTime until
 * price sets are loaded, and recalculates the slicers after that.
 */
package com.solvirix.riskNav.model.tps;

class RefreshTask2 implements Runnable
{
    final PlotSliceCache owner;
    final long sequence;


    RefreshTask2(PlotSliceCache owner, long sequence)
    {
        this.owner = owner;
        this.sequence = sequence;
    }

    @Override
    public void run()
    {
        // The loaded flag is read when the task runs, not when it is queued.
        if (!owner.loaded)
        {
            owner.context.setTime(this.sequence);

            return;
        }

        owner.recalculate();
    }
}
