package com.solvirix.riskNav.db.rdbms;

/**
 * Passes a pair of strings to the underlying cache.
 */
class StringPairTask implements Runnable {
    final String key;
    final String value;
    final RiskDatabase owner;

    StringPairTask(RiskDatabase db, String key, String value) {
        owner = db;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        // key and value are passed as the first and second names to renamePortfolio, in that
        // order.
        owner.getUnderlyingCache().renamePortfolio(key, value);
    }

}
