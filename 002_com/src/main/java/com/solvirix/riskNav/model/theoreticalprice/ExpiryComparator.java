/*
 * Orders TpsContract values by expiry, comparing the strings from toYYYYMMDD() lexicographically.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import java.util.Comparator;

final class ExpiryComparator implements Comparator< TpsContract > {
    @Override
    public int compare(TpsContract o1, TpsContract o2) {
        return o1.getExpiry( ).toYYYYMMDD( ).compareTo( o2.getExpiry( ).toYYYYMMDD( ));
    }
}
