/*
 * Implements ContractFilter with no entries: nothing is relevant or marginable, every rank is
 * null, and the label is an empty string, which ContractEdits.fromXml maps back to
 * ContractFilter.INSTANCE.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.ContractID;

/**
 * A ContractFilter that is always empty. 
 */
final class EmptyContractEdits implements ContractFilter {

    @Override
    public boolean isRelevant( ContractID id) {
        return false;
    }

    @Override
    public boolean isMarginable( ContractID id) {
        return false;
    }

    @Override
    public Integer getRank( ContractID id) {
        return null;
    }

    @Override
    public String getLabel() {
        return "";
    }
}
