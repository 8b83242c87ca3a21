package com.solvirix.riskNav.driver;

/**
 * Holds the kinds of price scan the scan environment is asked for.
 */
public class PscanEnvAdapter {

	public enum ScanType
	{  
		CLS, DYNAMIC, CLS_VOLCOORDINATED, CLS_VOLCOORDINATED2
	}
}
