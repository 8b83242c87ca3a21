/*
 * Maps each OsaType constant, by ordinal, to a case number: MostRecent 1, VolCoordinated 2,
 * ClsVolCoordinated 3, CustomDate 4, and 0 for any other constant. Each entry is set in its own
 * try, so a constant absent at run time is skipped.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.model.OsaType;

class OsaTypeOrdinalMap {
    static final int[] ordinals = new int[OsaType.values().length];

    static {
        try {
            ordinals[OsaType.MostRecent
                    .ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[OsaType.VolCoordinated
                    .ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[OsaType.ClsVolCoordinated
                    .ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[OsaType.CustomDate
                    .ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
    }
}
