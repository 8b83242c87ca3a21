/*
 * Orders expiries by comparing their toYYYYMMDD values, so earlier dates sort first.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.time.Expiry;

import java.util.Comparator;

final class ExpiryComparator implements Comparator<Expiry> {

    @Override
    public int compare( Expiry e1, Expiry e2 ) { return e1.toYYYYMMDD().compareTo( e2.toYYYYMMDD() ); }
}
