/*
 * Orders contracts by ascending expiry using the expiry's natural order; a null expiry on the left
 * throws NullPointerException.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

import java.util.Comparator;

class ExpiryComparator implements Comparator<TpsContract> {

    @Override
    public int compare(TpsContract lhs, TpsContract rhs) {
        return lhs.getExpiry()
                  .compareTo(rhs.getExpiry());
    }
}
