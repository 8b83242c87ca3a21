/*
 * Static table indexed by OsaType ordinal that gives the listed types the case numbers 1 to 5, in
 * the order Regular, CustomDate, MostRecent, VolCoordinated, ClsVolCoordinated; unlisted types
 * stay 0.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.model.OsaType;

/**
 * Ordinal lookup table for OSA types
 */
class OsaTypeOrdinals {

    /**
     * Sized from values() at class load, so every ordinal indexes inside the array.
     */
    static final int[] osaTypeMap = new int[OsaType.values().length];

    static {
        // constants missing at runtime are skipped
        try {
            osaTypeMap[OsaType.Regular.ordinal()] = 1;
        } catch ( NoSuchFieldError e ) {}
        try {
            osaTypeMap[OsaType.CustomDate.ordinal()] = 2;
        } catch ( NoSuchFieldError e ) {}
        try {
            osaTypeMap[OsaType.MostRecent.ordinal()] = 3;
        } catch ( NoSuchFieldError e ) {}
        try {
            osaTypeMap[OsaType.VolCoordinated.ordinal()] = 4;
        } catch ( NoSuchFieldError e ) {}
        try {
            osaTypeMap[OsaType.ClsVolCoordinated.ordinal()] = 5;
        } catch ( NoSuchFieldError e ) {}
    }

}
