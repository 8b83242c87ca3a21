package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Flag;

/**
 * Default version of the flag retriever stored in the entries
 */
class DefaultFlagRetriever  implements Flag {

    /**
     * Kept for reference only; isSet does not read it.
     */
    final BasicRiskEntry owner;
    /**
     * Constructor.
     *
     * @param entry  Entry.
     */
    DefaultFlagRetriever(BasicRiskEntry entry) {
        super();
        owner = entry;
    }

    /**
     * @see com.solvirix.riskNav.db.Flag#isSet()
     * @return Always false.
     */
    @Override
    public boolean isSet() {
        // Logs on every call, so frequent use of this fallback fills the log.
        LogWriter.Warn(DefaultFlagRetriever.this, new Object[]{"Default flag retriever accessed in BasicRiskEntryBean."});
        return false;
    }
}
