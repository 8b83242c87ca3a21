/*
 * Orders ContractPosition objects by ascending expiry, using the expiry's own compareTo; a null
 * expiry on the left-hand position throws.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.model.tps.ContractPosition;

import java.util.Comparator;

class ExpiryComparator implements Comparator<ContractPosition> {
    final XAxisLabelPanel owner;

    ExpiryComparator(XAxisLabelPanel owner) {
        this.owner = owner;
    }

    @Override
    public int compare(ContractPosition i, ContractPosition j) {
        return i.getExpiry().compareTo(j.getExpiry());
    }
}
