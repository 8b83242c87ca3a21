package com.solvirix.riskNav.util;

/**
 * UNSPECIFIED is distinct from MIXED.
 */
public enum RiskNavConstants$FrozenPriceState { LIVE, FROZEN, MIXED, UNSPECIFIED}
