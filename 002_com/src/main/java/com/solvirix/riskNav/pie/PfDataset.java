package com.solvirix.riskNav.pie;

/**
 * Holds only the nested Sign enum; a zero value maps to NONE, not PLUS.
 */
public class PfDataset
{
	/**
	 * This enum is used to identify the sign of an equity/PNL value.
	 */
	public enum Sign {
	    /**
	     * PLUS: this equity/PNL value is greater 0
	     */
	    PLUS,

	    /**
	     * MINUS: this equity/PNL value is smaller than 0
	     */
	    MINUS,

	    /**
	     * NONE: this equity/PNL value is equal 0
	     */
	    NONE
	}
}
