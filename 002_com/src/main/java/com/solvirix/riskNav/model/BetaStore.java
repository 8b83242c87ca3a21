package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Map;

/**
 * An interface for a "bag" in which beta coefficients for Contracts may be stored and accessed.
 */
public interface BetaStore {
    boolean contains(ContractID contract);
    Double get(ContractID contract);
    void put(ContractID contract, Double beta);
    void putAll(Map<ContractID,Double> betas);
    Double remove(ContractID contract);
    String toXml();
    boolean isDirty();
    Map<ContractID,Double> asMap();
    boolean isEmpty();
    ContractID contract();

    /**
     * Shared no-op store for places with no contract; it holds no state, so one instance serves
     * all callers.
     */
    public static final BetaStore EMPTY = new EmptyBetaStore();
}
