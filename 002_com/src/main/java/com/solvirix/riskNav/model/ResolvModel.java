package com.solvirix.riskNav.model;

public class ResolvModel
{
	/**
	 * The constructor of ContractMissingStatus falls back to BOTH when given null.
	 */
	public enum MISSING {

		PLOT_CLS, PLOT_DYN, PLOT_BOTH, REPORT, BOTH
	}
}
