/*
 * Builds a lookup table indexed by change-event ordinal, mapping Unsubscribed to 1 and every other
 * event to 0.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.model.OsaManager;

class OsaEventOrdinalMap {
    static final int[] ordinals;
    static {
        ordinals = new int[OsaManager.OsaChangeEvent.values().length];
        // If Unsubscribed is absent at run time, the NoSuchFieldError is ignored and the table
        // stays all zero.
        try {
            ordinals[OsaManager.OsaChangeEvent.Unsubscribed.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
    }
}
