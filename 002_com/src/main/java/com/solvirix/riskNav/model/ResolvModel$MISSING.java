package com.solvirix.riskNav.model;

/**
 * The constructor of ContractMissingStatus falls back to BOTH when given null.
 */
public enum ResolvModel$MISSING {

	PLOT_CLS, PLOT_DYN, PLOT_BOTH, REPORT, BOTH
}
