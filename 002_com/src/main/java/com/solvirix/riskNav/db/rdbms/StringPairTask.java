package com.solvirix.riskNav.db.rdbms;

/**
 * Renames a portfolio in the margin-sensitivity table, on the dispatcher thread.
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
        // key and value are passed as the old and new names to renamePortfolio, in that order.
        owner.getDispatcher().getRiskStore().renamePortfolio(key, value);
    }

}
