package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Collections;
import java.util.Map;

/**
 * Provides the shared no-op store behind BetaStore.EMPTY. Writes are ignored, lookups return false
 * or null, and it is always empty and never dirty. Its contract is INVALID_CONID.
 */
final class EmptyBetaStore implements BetaStore {
    @Override
    public boolean contains(ContractID contract) {
        return false;
    }
    @Override
    public Double get(ContractID contract) {
        return null;
    }
    @Override
    public void put(ContractID contract, Double beta) {
    }
    @Override
    public void putAll(Map<ContractID, Double> betas) {
    }
    @Override
    public String toXml() {
        // An empty string is returned, not an XML document with no entries.
        return "";
    }
    @Override
    public boolean isDirty() {
        return false;
    }
    @Override
    public Map<ContractID, Double> asMap() {
        return Collections.emptyMap();
    }
    @Override
    public Double remove(ContractID contract) {
        return null;
    }
    @Override
    public boolean isEmpty() {
        return true;
    }
    @Override
    public ContractID contract() {
        return ContractID.INVALID_CONID;
    }
}
