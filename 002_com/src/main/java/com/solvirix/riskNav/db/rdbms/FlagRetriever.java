package com.solvirix.riskNav.db.rdbms;

/**
 * Interface for getting flag information .
 */
public interface FlagRetriever {
	/** Return true if the flag is set.
	 * @return boolean
	 */
	public boolean isFlagSet();
}
