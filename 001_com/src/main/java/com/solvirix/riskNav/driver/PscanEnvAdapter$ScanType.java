package com.solvirix.riskNav.driver;

/**
 * Scan modes an environment adapter can request; the enum declares no behaviour of its own.
 */
public enum PscanEnvAdapter$ScanType

{
    CLS, DYNAMIC, CLS_VOLCOORDINATED
}
