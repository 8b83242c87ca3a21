package com.solvirix.riskNav.db.rdbms;

/** The portfolio's two converted totals with their NaN flags: delta dollars for the beta, and delta for the average beta. */
class TotalConvPair {
	/** Both totals absent. */
	static final TotalConvPair EMPTY = new TotalConvPair(OptionalValues.EMPTY, OptionalValues.EMPTY);

	/**
	 * Each total may be absent on its own; EMPTY has both absent.
	 */
	final OptionalValues deltaDollarsForBeta;
	final OptionalValues deltaForAvgBeta;

	/**
	 * Keeps the given references as they are.
	 */
	TotalConvPair(OptionalValues deltaDollarsForBeta, OptionalValues deltaForAvgBeta) {
		this.deltaDollarsForBeta = deltaDollarsForBeta;
		this.deltaForAvgBeta = deltaForAvgBeta;
	}
}
