package com.solvirix.riskNav.view.legend;

enum XAxisLabel$AxisMode {
	EQUAL_PERCENT_ALL_LEVEL(false),
	REGULAR_UNDERLYING_TYPE_SELECTOR(false),
	FUTURE_CONTRACT_SELECTOR(false),
	BETA_SELECTOR(true),
	BETA_LABEL(true),
	BOND_TAB(false);
	
	private final boolean beta_;
	/**
	 * Boxed parameter is unboxed; each constant passes a literal, so it is never null.
	 */
	XAxisLabel$AxisMode(Boolean beta) {
		beta_ = beta;
	}
	
	public boolean isBeta() {
		return beta_;
	}
}
