/*
 * Keeps an in-memory, thread-safe table of sensitivity multipliers keyed by ordered contract-id
 * pairs, and mirrors additions and removals into the contract store held by Messages when asked to
 * persist. Each real change logs, fires a ChangeEvent and then an ActionEvent carrying the pair's
 * first contract id. The DirtyFlagListener registered in the constructor turns change events into
 * the dirty flag, which fromXml clears after loading. The static helpers reach the shared instance
 * through current(), which falls back to ContractSensitivities.EMPTY when no host or settings
 * exist, and the ContractIdPair methods adapt the same table to the store API.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.PropertiesUtils;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.AppLog;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ContractSensitivityMap implements ContractSensitivities, ContractSensitivityStoreApi {

	/**
	 * ConcurrentHashMap rejects null keys and values, so setSensitivity with a null value throws
	 * NullPointerException at the put before any event fires.
	 */
	private final ConcurrentMap<ContractIDPair, Double> sensitivityMap = new ConcurrentHashMap<>();
	/**
	 * One list holds both ChangeListeners and ActionListeners, kept apart by the class token
	 * passed to add, remove and getListeners.
	 */
	private final EventListenerList listeners = new EventListenerList();

	/** set to true when the map is changed, callers can reset it using setDirty() */
	private volatile boolean dirty = false;


	public ContractSensitivityMap() {
		// Every change event fired afterwards sets dirty to true, including those fired while
		// fromXml is loading.
		addChangeListener(new DirtyFlagListener(this, null));
	}

	/**
	 * Creates or updates a sensitivity value between two contracts
	 *
	 * @param key
	 *            an ordered pair of contract ids
	 * @param sensitivityValue
	 *            the new value
	 * @param persist true to leave the store untouched; false to write the value to the store when
	 *            {@link FeatureFlags#isEnabled()} holds
	 */
	@Override
	public void setSensitivity(final ContractIDPair key, final Double sensitivityValue, boolean persist) {
		RiskNavConstants[] constants = TabModel.getConstants();
		boolean flag;
		// The map is updated before any comparison, so even an equal value is stored; the previous
		// value returned by put decides whether the rest runs.
		Double curval = sensitivityMap.put(key, sensitivityValue);
		if (constants == null) {
			// With TabModel.getConstants() null, setting an equal value (1.5 over 1.5) returns
			// here with no log, no events and no store write.
			if (curval != null) {
				if (curval.equals(sensitivityValue))
					return;
			}
			LogWriter.Info(this, "Set custom contract sensitivity", key, sensitivityValue);
			notifyContractChanged(key.first());
			flag = persist;
		} else {
			flag = persist;
		}
		// With persist true the method stops after notifying; otherwise the store is written only
		// when FeatureFlags.isEnabled() holds. Example: 2.0 over no entry, persist false, flag on:
		// it logs, fires both events and writes 2.0.
		if (constants == null) {
			if (flag)
				return;
			flag = FeatureFlags.isEnabled();
		}
		if (flag) {
			// The store entry is chosen by the pair's second id and the value is stored under the
			// first id.
			Messages.getContractStore().getEntry(key.second()).put(key.first(), sensitivityValue);
		}
	}

	@Override
	public Double getSensitivity(final ContractIDPair contractidpair) {
		return sensitivityMap.get(contractidpair);
	}

	@Override
	public boolean hasSensitivity(ContractIDPair pair) {
		return sensitivityMap.containsKey(pair);
	}

	@Override
	public Double removeSensitivity(ContractIDPair contractidpair, boolean persist) {
		// remove yields the old value or null; a null result skips logging, events and the store,
		// and null is returned.
		Double curval = sensitivityMap.remove(contractidpair);
		RiskNavConstants[] constants = TabModel.getConstants();
		Double double1 = curval;
		if (constants == null) {
			if (double1 != null) {
				LogWriter.Info(this, "Removed custom contract sensitivity", contractidpair, curval);
				notifyContractChanged(contractidpair.first());
				boolean flag = persist;
				if (constants == null) {
					// As in setSensitivity, persist true returns after notifying; otherwise the
					// store entry for the second id drops the first id only under the feature
					// flag.
					if (flag)
						return curval;
					flag = FeatureFlags.isEnabled();
				}
				if (flag)
					Messages.getContractStore().getEntry(contractidpair.second()).remove(contractidpair.first());
			}
			double1 = curval;
		}
		return double1;
	}

	// The names of the 001 store (ContractSensitivityStoreApi), keyed by its contract-id pair.

	@Override
	public void putSensitivity(ContractIdPair key, Double value) {
		// Store-API writes pass persist false, so they log, fire events and reach the store under
		// the feature flag.
		setSensitivity(pairOf(key), value, false);
	}

	@Override
	public Double getSensitivity(ContractIdPair key) {
		return getSensitivity(pairOf(key));
	}

	@Override
	public boolean hasSensitivity(ContractIdPair key) {
		return hasSensitivity(pairOf(key));
	}

	@Override
	public Double removeSensitivity(ContractIdPair key) {
		return removeSensitivity(pairOf(key), false);
	}

	private static ContractIDPair pairOf(ContractIdPair key) {
		return new ContractIDPair(key.getFirst(), key.getSecond());
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		listeners.remove(ActionListener.class, listener);
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}
	
	/**
	 * Whether this map has been modified since the last reset
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * The change event, and with it the dirty flag, is fired before any ActionListener runs.
	 */
	protected void notifyContractChanged(final ContractID contractid) {
		fireChangeEvent();
		fireActionEvent(contractid);
	}

	private void fireActionEvent(final ContractID conid) {
		RiskNavConstants[] constants = TabModel.getConstants();
		ActionListener listenerArray[];
		listenerArray = listeners.getListeners(ActionListener.class);
		if (listenerArray.length > 0) {
			// 1001 is ActionEvent.ACTION_PERFORMED; the command is the contract id's toString(),
			// which SensitivitySaveListener parses back with ContractID.valueOf.
			ActionEvent actionevent = new ActionEvent(this, 1001, conid.toString());
			int i = 0;
			while (i < listenerArray.length) {
				listenerArray[i].actionPerformed(actionevent);
				i++;
				if (constants != null)
					return;
			}
		}
	}

	protected void fireChangeEvent() {
		RiskNavConstants[] constants = TabModel.getConstants();
		ChangeEvent event;
		event = null;
		ChangeListener listenerArray[];
		listenerArray = listeners.getListeners(ChangeListener.class);
		if (listenerArray.length > 0) {
			event = new ChangeEvent(this);
			int i = 0;
			while (i < listenerArray.length) {
				listenerArray[i].stateChanged(event);
				i++;
				if (constants != null)
					return;
			}
		}
	}

	/**
	 * Returns all sensitivity mappings in xml format.
	 * 
	 */
	@Override
	public String toXml() {
		RiskNavConstants[] constants = TabModel.getConstants();
		final Properties propsOut = new Properties();

		for (final Map.Entry<ContractIDPair, Double> entry : sensitivityMap.entrySet()) {
			// Each key comes from ContractIDPair.format() and each value from Double.toString();
			// an empty map still goes through propsToXml with no entries.
			final String key = entry.getKey().format();
			if (constants != null)
				return PropertiesUtils.propsToXml(propsOut, key);
			final String val = entry.getValue().toString();
			propsOut.put(key, val);

		}
		return PropertiesUtils.propsToXml(propsOut, "");
	}

	/**
	 * Returns a unique key for TpsContract, used wherever a sensitivity properties access is needed.
	 */
	public static ContractIDPair keyOf(final TpsContract tps) {
		final ContractID spreadKey = tps.getConid();
		final ContractID leg = tps.getPairedId();
		// The TpsContract's own id is first and its paired id second, so the store entry is chosen
		// by the paired id.
		return new ContractIDPair(spreadKey, leg);
	}

	/**
	 * Restores the complete set of (sensitivity) mappings found in xml. The returned instance is not marked dirty.
	 * 
	 */
	public static ContractSensitivityMap fromXml(final String xml) {
		RiskNavConstants[] constants = TabModel.getConstants();
		String s;
		// The new map already holds its dirty listener; a null or empty xml returns it empty and
		// not dirty.
		ContractSensitivityMap mpStkBase = new ContractSensitivityMap();
		s = xml;
		if (constants == null) {
			if (s == null) {
				return mpStkBase;
			}
			s = xml;
		}
		if (constants == null) {
			if (s.length() <= 0)
				return mpStkBase;
			LogWriter.Info(ContractSensitivityMap.class, "Restore stored contract sensitivities (multiplier)");
			s = xml;
		}
		// Each key must parse as a ContractIDPair and each value as a Double; a non-numeric value
		// makes Double.valueOf throw NumberFormatException and no map is returned.
		Set<Map.Entry<Object, Object>> entryset = PropertiesUtils.xmlToProps(s).entrySet();
		for (Map.Entry<Object, Object> entry : entryset) {
			ContractIDPair key = ContractIDPair.parse((String) entry.getKey());
			String s1 = (String) entry.getValue();
			// persist true keeps restored values out of the store, while change events still fire
			// on this new map.
			mpStkBase.setSensitivity(key, Double.valueOf(s1), true);
			if (constants != null)
				return mpStkBase;
		}
		// Each restored entry set dirty through its change event, so the flag is cleared only
		// after the loop.
		mpStkBase.setDirty(false);
		return mpStkBase;
	}
	
	/**
	 * Returns the value of the sensitivity (or null) associated with the specified key
	 */
	public static Double getStoredSensitivity(final ContractIDPair key) {
		// Reads the shared instance from current(), not this object; with no host or settings
		// EMPTY returns null.
		final ContractSensitivities sensMap = current();
		return sensMap.getSensitivity(key);
	}
	
	/** returns the base instance identifying all contract specific sensitivity (multiplier) values  */
	public static ContractSensitivities current() {
		RiskNavConstants[] constants = TabModel.getConstants();
		RiskNavHost host = AppLog.getHost();
		ConfigManager settings;
		// With TabModel.getConstants() null, a missing host or missing settings selects EMPTY,
		// which ignores writes and reports no values.
		if (constants == null) {
			if (host == null)
				settings = null;
			else
				settings = host.getSettings();
		} else {
			settings = host.getSettings();
		}
		ContractSensitivities sensmap;
		if (constants == null) {
			if (settings == null)
				sensmap = ContractSensitivities.EMPTY;
			else
				sensmap = settings.getMultiplierRegistry();
		} else {
			sensmap = settings.getMultiplierRegistry();
		}
		return sensmap;
	}

	/** just here for convenience of callers */
	public static void clearSensitivity(final TpsContract tps) {
		if (tps == null)
			return;
		final ContractSensitivities map = current();
		final ContractIDPair pairKey = keyOf(tps);
		// Removal uses persist false, so it reaches the store only under the feature flag.
		map.removeSensitivity(pairKey, false);
	}

	/** just here for convenience of callers */
	public static void setSensitivity(final TpsContract tps, final Double sens) {
		// Returning on a null value avoids the NullPointerException the concurrent map throws for
		// null values.
		if (tps == null || sens == null)
			return;
		final ContractSensitivities map = current();
		final ContractIDPair pairKey = keyOf(tps);
		map.setSensitivity(pairKey, sens, false);
	}


	/**
	 * DirtyFlagListener sets the flag and fromXml clears it; the field is volatile, so isDirty on
	 * other threads sees the write.
	 */
	protected void setDirty(final boolean val) {
		this.dirty = val;
	}
}
