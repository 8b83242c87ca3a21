/*
 * Fallback Flag used when an entry has no flag source; always reports unset and logs a warning
 * each call.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Flag;

final class DefaultFlagRetriever2 implements Flag
{
	/**
	 * Returns isSet
	 * @return boolean
	 */
	public boolean isSet() {
		LogWriter.Warn(this, "Default flag retriever accessed in BondRiskEntryBean.");
		return false;
	}
}
