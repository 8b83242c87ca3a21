/*
 * Applies an edited position for a contract: it records the absolute size as a local edit,
 * triggers a report refresh, then writes the signed value to the current portfolio.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;

public class PositionUpdater {

    private final PanelHost store;

    private final ContractEdits cache;

    private final ReportRefresher refresher;

    public PositionUpdater(PanelHost store, ContractEdits cache, ReportRefresher refresher) {
        this.store = store;
        this.cache = cache;
        this.refresher = refresher;
    }

    public void updatePosition(ContractID cid, Integer newValue) {
        // The cache gets the magnitude, so -5 is stored as 5, while the portfolio below receives
        // -5. A null value throws when unboxed by Math.abs.
        cache.putLocallyEdited(cid, Math.abs(newValue));
        refresher.refresh();
        storeValue(cid, newValue);
    }

    private void storeValue(ContractID cid, Integer newValue) {
        Portfolio portfolio = store.getPortfolio();
        // With no portfolio loaded, the edit stays only in the cache.
        if (portfolio == null) {
            return;
        }
        portfolio.setPosition(cid, newValue);
    }

}
