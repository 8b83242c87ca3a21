package com.solvirix.riskNav.driver;

/**
 * Kinds of scan that are passed around as this enum.
 */
public enum PscanEnvAdapter$ScanType
{  
	CLS, DYNAMIC, CLS_VOLCOORDINATED, CLS_VOLCOORDINATED2
}
