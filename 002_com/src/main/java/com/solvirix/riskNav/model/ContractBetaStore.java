/*
 * Keeps manual beta values for one container contract in a concurrent map keyed by the ContractID
 * they apply to. Each put, remove or putAll also writes the change to a ContractSensitivities
 * backing store, keyed by the pair of the entry's id and the container, and then notifies the
 * single listener. A dirty flag records changes made since loading, and toXml and fromXml turn the
 * map into properties XML and back.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.PropertiesUtils;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.FeatureFlags;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A Contract-specific manual beta store.
 * Internally, this store is backed by a map from the contract ID to the manual beta setting.
 */
public class ContractBetaStore implements BetaStore {

    public ContractBetaStore(ContractID contract, boolean persistent) {
        this.contract = contract;
        betas = new ConcurrentHashMap<>();
        this.persistent = persistent;
    }

    public void setListener(BetaStoreListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean contains(ContractID id) {
        return betas.containsKey(id);
    }

    @Override
    public Double get(ContractID id) {
        return betas.get(id);
    }

    @Override
    public void put(ContractID id, Double beta) {
        if (beta == null || beta.isNaN()) {
            remove(id);
            return;
        }
        if (ContractID.INVALID_CONID.equals(id)) {
            LogWriter.Warn(this, "Trying to set manual beta for unknown contract.", new Exception("Stack trace"));
            return;
        }
        betas.put(id, beta);
        // The map is updated before the backing store and the listener, so a listener that reads
        // the store inside onBetaChanged already sees the new value.
        backingStore().setSensitivity(new ContractIDPair(id, contract()), beta, true);
        dirty = true;
        fireBetaChanged(id, beta.doubleValue());
    }

    private ContractSensitivities backingStore() {
        // The session-wide map is used only for non-persistent stores while the feature flag is
        // on; otherwise writes go to the EMPTY sensitivities.
        return !persistent && FeatureFlags.isEnabled() ? ContractSensitivityMap.current() : ContractSensitivities.EMPTY;
    }

    @Override
    public Double remove(ContractID id) {
        // Dirty is set and the removal event fires even when the id was absent; this path is also
        // reached from put with a null or NaN beta.
        dirty = true;
        Double beta = betas.remove(id);
        backingStore().removeSensitivity(new ContractIDPair(id, contract()), true);
        fireBetaRemoved(id);
        return beta;
    }

    @Override
    public void putAll(Map<ContractID, Double> otherBetas) {
        // The backing store is fetched once, so every entry in this batch goes to the same target.
        ContractSensitivities store = backingStore();
        for (Map.Entry<ContractID, Double> beta : otherBetas.entrySet()) {
            if (beta.getValue() == null || beta.getValue().isNaN()) {
                betas.remove(beta.getKey());
                store.removeSensitivity(new ContractIDPair(beta.getKey(), contract()), true);
            }
            else if (ContractID.INVALID_CONID.equals(beta.getKey())) {
                LogWriter.Warn(this, "Trying to set manual beta for unknown contract.", new Exception("Stack trace"));
            }
            else {
                betas.put(beta.getKey(), beta.getValue());
                store.setSensitivity(new ContractIDPair(beta.getKey(), contract()), beta.getValue(), true);
            }
        }
        // Any non-empty input marks the store dirty and fires one bulk event, even if every entry
        // was skipped as invalid; entries never fire per-entry events.
        if (!otherBetas.isEmpty()) {
            dirty = true;
            fireBulkChanged();
        }
    }

    /**
     * A null listener, the state until setListener is called, makes every fire method a no-op.
     */
    protected void fireBetaChanged(ContractID id, double beta) {
        if (listener == null) {
            return;
        }
        listener.onBetaChanged(contract, id, beta);
    }

    protected void fireBetaRemoved(ContractID id) {
        if (listener == null) {
            return;
        }
        listener.onBetaRemoved(contract, id);
    }

    protected void fireBulkChanged() {
        if (listener == null) {
            return;
        }
        listener.onBulkChanged(contract);
    }

    @Override
    public String toXml() {
        Properties props = new Properties();
        for (Map.Entry<ContractID, Double> beta : asMap().entrySet()) {
            // fromXml reads each key back with ContractID.valueOf, so this string form must parse
            // back to the same id.
            props.put(beta.getKey().toString(), beta.getValue().toString());
        }
        return PropertiesUtils.propsToXml(props, "");
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public Map<ContractID, Double> asMap() {
        // A copy is returned, so callers can change it without touching the store.
        return new HashMap<>(betas);
    }

    public static ContractBetaStore fromXml(String xml, ContractID contract) {
        // The new store has no listener, so loading fires no events. Because it is non-persistent,
        // the loaded values are still written to the session map when the flag is on.
        ContractBetaStore store = new ContractBetaStore(contract, false);
        Properties props = PropertiesUtils.xmlToProps(xml);
        for (String key : props.stringPropertyNames()) {
            // A value that is not a number makes parseDouble throw, and the whole load fails.
            store.put(ContractID.valueOf(key), Double.valueOf(Double.parseDouble(props.getProperty(key))));
        }
        // The puts during loading set dirty, so it is cleared here to mark freshly loaded data as
        // unchanged.
        store.dirty = false;
        return store;
    }

    @Override
    public boolean isEmpty() {
        return betas.isEmpty();
    }

    @Override
    public ContractID contract() {
        return contract;
    }

    private ConcurrentMap<ContractID, Double> betas;
    private BetaStoreListener listener;
    private final ContractID contract;
    private boolean dirty = false;
    // if true, changes are not written to the session's sensitivities
    private final boolean persistent;
}
