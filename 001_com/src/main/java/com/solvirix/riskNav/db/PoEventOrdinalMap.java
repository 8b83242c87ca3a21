/*
 * Maps PoEvent ordinals to the case numbers 1 to 8 for exactly the eight events that
 * PoEvent.isDbSynchronized accepts, in the same order; every other event reads 0. The entries are
 * filled once at class initialization, and each is guarded so that a constant missing at run time
 * only leaves its slot at 0.
 */
package com.solvirix.riskNav.db;

class PoEventOrdinalMap {
    /**
     * RESOLVED has ordinal 3 and gets 1, and OSA_CONTRACT_RISK_CHANGED has ordinal 13 and gets 8.
     * PF_SUSPENDED, at ordinal 15, reads 0.
     */
    static final int[] ordinals =
            new int[PortfolioListenerIf.PoEvent.values().length];

    static {
        try {
            ordinals[PortfolioListenerIf.PoEvent.RESOLVED
                    .ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[PortfolioListenerIf.PoEvent.OSA_RESOLVED
                    .ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[PortfolioListenerIf.PoEvent.OSA_CREATED
                    .ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[PortfolioListenerIf.PoEvent.NAME_CHANGED
                    .ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[PortfolioListenerIf.PoEvent.POSITION_SIZE_CHANGED
                    .ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[PortfolioListenerIf.PoEvent.POSITION_REMOVED
                    .ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[PortfolioListenerIf.PoEvent.CONTRACT_RISK_CHANGED
                    .ordinal()] = 7;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[PortfolioListenerIf.PoEvent.OSA_CONTRACT_RISK_CHANGED
                    .ordinal()] = 8;
        } catch (NoSuchFieldError ex) {
        }
    }
}
