package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.model.OsaType;

/**
 * Resets the position cache and clears the underlying cache; for an OSA portfolio
 * the entry bean pools are cleared as well.
 */
class OsaPortfolioResetTask implements Runnable {
    final String accountName;
    final RiskDatabase owner;

    OsaPortfolioResetTask(RiskDatabase db, String account) {
        owner = db;
        accountName = account;
    }

    @Override
    public void run() {
        // The position cache is reset before the underlying cache is cleared, for any account.
        owner.getPositionCache().reset();
        owner.getUnderlyingCache().clearAll();
        // Only an OSA portfolio name also clears the entry bean pools.
        if (OsaType.isOsaPortfolioName(accountName))
            EntryBeanPools.clearPools();
    }

}
