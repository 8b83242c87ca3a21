/*
 * Keeps sensitivity multipliers per contract-ID pair in a concurrent map and notifies listeners on
 * each put or remove: change listeners first, then action listeners, whose action command is the
 * key's first contract ID. A change listener registered by the constructor sets the dirty flag on
 * every notification, so any mutation marks the store dirty until fromXml clears the flag after
 * loading. The map round-trips through XML properties keyed by each pair's bracket string. Static
 * helpers resolve the current store from the host settings, falling back to an empty store when
 * there is no host or no settings.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.PropertiesUtils;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/***
 * Store positions multipliers for portfolio.
 */
public class ContractSensitivityStore implements ContractSensitivityStoreApi {

    /** Keys are [conid, related conid] */
    private final ConcurrentMap<ContractIdPair, Double> sensitivities = new ConcurrentHashMap<>();
    private final EventListenerList listeners = new EventListenerList();

    /**
     * Volatile so isDirty sees a write made from a listener callback on any thread.
     */
    private volatile boolean dirty = false;

    /** Listens local change event to set {@link #dirty} flag */
    private static class OwnerChangeListener implements ChangeListener {
        final ContractSensitivityStore owner;

        private OwnerChangeListener(ContractSensitivityStore owner) {
            this.owner = owner;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            owner.dirty = true;
        }
    }

    /**
     * Because this listener is always registered, every change notification marks the store dirty.
     */
    public ContractSensitivityStore() {
        // to operate with local dirty flag
        addChangeListener(new OwnerChangeListener(this));
    }

    @Override
    public void putSensitivity(ContractIdPair key, Double value) {
        // ConcurrentHashMap rejects a null key or value with a NullPointerException. Listeners
        // fire even when the value is unchanged.
        LogWriter.Info(this, new Object[]{"Set custom contract sensitivity", key, value});
        sensitivities.put(key, value);
        notifyListeners(key.getFirst());
    }

    @Override
    public Double getSensitivity(ContractIdPair key) {
        return sensitivities.get(key);
    }

    @Override
    public boolean hasSensitivity(ContractIdPair key) {
        return sensitivities.containsKey(key);
    }

    @Override
    public Double removeSensitivity(ContractIdPair key) {
        // Listeners fire and the store becomes dirty even when no entry existed; in that case null
        // is returned.
        Double val = sensitivities.remove(key);
        LogWriter.Info(this, new Object[]{"Removed custom contract sensitivity", key, val});
        notifyListeners(key.getFirst());
        return val;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(ActionListener.class, l);
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * State change runs before action listeners, so the dirty flag is already set when action
     * listeners react.
     */
    protected void notifyListeners(ContractID conid) {
        fireStateChanged();
        fireActionPerformed(conid);
    }

    private void fireActionPerformed(ContractID conid) {
        ActionListener[] actionListeners = listeners.getListeners(ActionListener.class);
        if (actionListeners.length > 0) {
            // The command is the contract ID's string form, which SensitivityActionListener parses
            // back with ContractID.valueOf.
            ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, conid.toString());
            for (ActionListener listener : actionListeners) {
                listener.actionPerformed(evt);
            }
        }
    }

    protected void fireStateChanged() {
        ChangeListener[] changeListeners = listeners.getListeners(ChangeListener.class);
        // Always true in practice, because the constructor registers the owner listener.
        if (changeListeners.length > 0) {
            ChangeEvent event = new ChangeEvent(this);
            for (ChangeListener listener : changeListeners) {
                listener.stateChanged(event);
            }
        }
    }

    @Override
    public String toXml() {
        Properties props = new Properties();
        for (Map.Entry<ContractIdPair, Double> entry : sensitivities.entrySet()) {
            // Each value is written with Double.toString; fromXml reads keys back with
            // ContractIdPair.parse and values with Double.valueOf.
            props.put(entry.getKey().toBracketString(), Double.toString(entry.getValue()));
        }
        return PropertiesUtils.propsToXml(props, "");
    }

    public static ContractIdPair keyOf(ContractPosition pos) {
        ContractID spreadKey = pos.getConid();
        ContractID leg = pos.getRelatedConid();
        return new ContractIdPair(spreadKey, leg);
    }

    /***
     * Create new instance of {@link ContractSensitivityStore} from XML settings.
     */
    public static ContractSensitivityStore fromXml(String xml) {
        ContractSensitivityStore result = new ContractSensitivityStore();
        // A null or empty string yields an empty store that is not dirty.
        if (xml == null || xml.length() <= 0)
            return result;

        LogWriter.Info(ContractSensitivityStore.class, new Object[]{"Restore stored contract sensitivities (multiplier)"});

        Properties props = PropertiesUtils.xmlToProps(xml);
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            // Each put fires listeners and sets the dirty flag, which is why the flag is reset
            // after the loop.
            result.putSensitivity(ContractIdPair.parse((String) entry.getKey()), Double.valueOf((String) entry.getValue()));
        }

        result.dirty = false;

        return result;
    }

    /***
     * Look for the contract sensitivity in the current registry.
     */
    public static Double lookup(ContractIdPair conid) {
        return current().getSensitivity(conid);
    }

    /** Returns registry of contract multipliers */
    public static ContractSensitivityStoreApi current() {
        // With no host or no settings, EMPTY is returned, so puts and removes do nothing and
        // lookups return null.
        RiskNavHost observer = Messages.getObserver();
        ConfigManager ss = observer == null ? null : observer.getSettings();
        return ss == null ? ContractSensitivityStoreApi.EMPTY : ss.getMultiplierRegistry();
    }

    public static void removeFor(ContractPosition position) {
        if (position == null) {
            return;
        }

        current().removeSensitivity(keyOf(position));
    }

    public static void setFor(ContractPosition position, Double value) {
        // A null value is ignored, so setFor cannot clear an entry; removeFor does that.
        if (position == null || value == null) {
            return;
        }

        current().putSensitivity(keyOf(position), value);
    }
}
