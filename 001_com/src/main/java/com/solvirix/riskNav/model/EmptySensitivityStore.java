package com.solvirix.riskNav.model;

import javax.swing.event.ChangeListener;

/**
 *
 * Empty implementation of {@link ContractSensitivityStoreApi}. Used as default value when no settings are available.
 */
final class EmptySensitivityStore implements ContractSensitivityStoreApi {

    /**
     * Every operation is a no-op: reads return null or false, and the store is never dirty.
     */
    @Override
    public String toXml() {
        return "";
    }

    @Override
    public Double removeSensitivity(ContractIdPair key) {
        return null;
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        // do nothing
    }

    @Override
    public void putSensitivity(ContractIdPair key, Double value) {
        // do nothing
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public Double getSensitivity(ContractIdPair key) {
        return null;
    }

    @Override
    public boolean hasSensitivity(ContractIdPair key) {
        return false;
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        // do nothing
    }

}
