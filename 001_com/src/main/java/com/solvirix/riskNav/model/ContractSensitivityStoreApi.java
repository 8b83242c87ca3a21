/*
 * Contract for a store of multipliers keyed by contract-ID pairs, with change listeners, a dirty
 * flag and XML export; EMPTY is a no-op implementation.
 */
package com.solvirix.riskNav.model;

import javax.swing.event.ChangeListener;

/**
 * Store positions multipliers for portfolio.
 *
 */
public interface ContractSensitivityStoreApi {

    ContractSensitivityStoreApi EMPTY = new EmptySensitivityStore();

    void putSensitivity(ContractIdPair key, Double value);

    Double getSensitivity(ContractIdPair key);

    boolean hasSensitivity(ContractIdPair key);

    Double removeSensitivity(ContractIdPair key);

    void addChangeListener(ChangeListener l);

    void removeChangeListener(ChangeListener l);

    boolean isDirty();

    String toXml();
}
