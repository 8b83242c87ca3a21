/*
 * Writes a debug snapshot of a portfolio context to the log when run: a header naming the tab
 * category, the settings name and whether the risk listener is active, then the cache, the vol
 * coordinator's views, and one delta-scan dump per expiry selection.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.log.LogWriter;

import java.util.Map;

import psagg.ScanAggregation;

class DebugLogTask implements Runnable {
    final PortfolioContext owner;

    /*package*/ DebugLogTask(PortfolioContext p) {
        owner = p;
    }

    @Override
    public void run() {
        // dumps the cache, the vol coordinator and the per-expiry delta scan
        // aggregations to the log
        LogWriter.Info(this,
                "------------------------------------------------------------------------");
        String message = " ------[%s aggregation Debug | %s | %s]---------";
        // VaR is reported as calculated only when a risk listener exists and is active; a null
        // listener yields the skipped label instead of failing.
        boolean calculated = owner.getRiskListener() != null && owner.getRiskListener().isActive();
        LogWriter.Info(this,
                       String.format(message,
                                     owner.getTabCategory(),
                                     owner.settings.getName(),
                                     (calculated ? "CALCULATED VAR" : " skipped var")));
        PortfolioContext.getCache(owner).dumpDebugInfo();
        LogWriter.Info(this, "-----(transformed vol. prods)-----");
        PortfolioContext.getVolCoordinator(owner).getReversed().dumpDebugInfo();
        // The adjusted and reversed-adjusted coordinator views are dumped only for non-dynamic
        // contexts; the reversed view is logged in both cases.
        if (!owner.isDynamic()) {
            LogWriter.Info(this, "-----(cls vol coord regular)-----");
            PortfolioContext.getVolCoordinator(owner).getAdjusted().dumpDebugInfo();
            LogWriter.Info(this, "-----(cls vol coord transformed)-----");
            PortfolioContext.getVolCoordinator(owner).getReversedAdjusted().dumpDebugInfo();
        }
        for (Map.Entry<ExpirySelection, ScanAggregation> e : PortfolioContext.getScanMap(owner).entrySet()) {
            LogWriter.Info(this,
                           " ----{"
                           + e.getKey().getDisplayName() + " | DeltaScan | "
                           + e.getValue().hierarchy().portfolio().getPositions().size() + " positions}-----");
            // Each scan is dumped against the context's reference contract with 0.01 as the last
            // argument; the heading above reports its portfolio position count.
            e.getValue().dumpDebugLog(owner.getReferenceContractID(), true, true, 0.01);
        }
    }
}
