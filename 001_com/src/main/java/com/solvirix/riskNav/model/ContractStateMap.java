/*
 * Keeps one ContractBetas per contract id in a concurrent map and creates entries on demand when a
 * state is first looked up. Each stored entry gets one shared change listener. Adding or removing
 * an entry raises the modified flag and notifies the registered ContractEventListeners. toXml
 * writes the non-empty entries as properties keyed by the id's text, and fromXml rebuilds a map
 * from that text with the flag cleared.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.PropertiesUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.event.EventListenerList;

public class ContractStateMap implements ContractRegistry {

  /**
   * Raised only by adds and removals. Edits inside an entry are detected separately through
   * hasActiveState.
   */
  private boolean modified;
  private ConcurrentMap<ContractID, ContractBetas> states
    = new ConcurrentHashMap<>();
  private EventListenerList listeners = new EventListenerList();
  /**
   * Given to every entry stored through putState and cleared from an entry when removeState drops
   * it.
   */
  private BetaListener stateListener = new BetaChangeListener(this);
  
  @Override
  public BetaSource getState(ContractID id) {
    // Null or invalid ids get the shared EMPTY source and are never stored.
    if (id == null) return BetaSource.EMPTY;
    if (ContractID.INVALID_CONID.equals(id)) return BetaSource.EMPTY;
    // A lookup of an unknown id stores and announces a new empty entry, so reading can change the
    // modified flag and notify listeners.
    if (!states.containsKey(id)) {
      putState(id, new ContractBetas(id));
      modified = true;
      fireAdded(id);
    }
    return states.get(id);
  }
  
  @Override
  public void removeState(ContractID id) {
    if (id == null) return;
    ContractBetas state = states.remove(id);
    if (state == null) return;
    // Detaches the shared listener from the removed entry before the removal is announced.
    state.setListener(null);
    modified = true;
    fireRemoved(id);
  }
  @Override
  public boolean isModified() {
    if (modified) return true;
    return hasActiveState();
  }
  
  private boolean hasActiveState() {
    // Scans a copy of the map, so entries added or removed meanwhile do not change this pass.
    Map<ContractID, BetaSource> tmp 
      = new HashMap<>(states);
    for (BetaSource state : tmp.values()) {
      if (state.isModified()) return true;
    }
    return false;
  }

  @Override
  public Set<ContractID> getContractIds() {
    // Returns a copy, so callers cannot change the map's keys through it.
    return new HashSet<>(states.keySet());
  }

  @Override
  public String toXml() {
    Map<ContractID, BetaSource> tmp 
      = new HashMap<>(states);
    Properties props = new Properties();
    for (Iterator<Map.Entry<ContractID, BetaSource>> iter = tmp.entrySet().iterator(); iter.hasNext();) {
        Map.Entry<ContractID, BetaSource> entry 
          = iter.next();
        // Empty entries are skipped, so an on-demand entry that was never filled is not written
        // and does not return after fromXml.
        if (entry.getValue().isEmpty()) continue;
        props.put(entry.getKey().toString(), 
            entry.getValue().toXml());
    }
    return PropertiesUtils.propsToXml(props, "");
  }

  @Override
  public boolean containsState(ContractID id) {
    return states.containsKey(id);
  }

  public static ContractRegistry fromXml(String xml) {
    ContractStateMap result = new ContractStateMap();
    Properties props = PropertiesUtils.xmlToProps(xml);
    for (String key : props.stringPropertyNames()) {
      ContractID id = ContractID.valueOf(key);
      // Entries are loaded through putState, which fires no added events.
      result.putState(id, ContractBetas.fromXml(props.getProperty(key), id));
    }
    // The loaded map starts unmodified, so only later changes count.
    result.modified = false;
    return result;
  }
  
  /**
   * Silently ignores a null or invalid id or a null state. An existing entry for the same id is
   * replaced.
   */
  private void putState(ContractID id, ContractBetas state) {
    if (id == null) return;
    if (ContractID.INVALID_CONID.equals(id)) return;
    if (state == null) return;
    state.setListener(stateListener);
    states.put(id, state);
  }
  
  protected void fireAdded(ContractID id) {
    // getListeners returns a new array, so listeners added during dispatch are not called in this
    // round.
    for (ContractEventListener l : listeners.getListeners(ContractEventListener.class)) {
      l.onAdded(id);
    }
  }
  
  protected void fireRemoved(ContractID id) {
    for (ContractEventListener l : listeners.getListeners(ContractEventListener.class)) {
      l.onRemoved(id);
    }
  }
  
  protected void fireChanged(ContractID id, ContractID benchmarkID, double beta) {
    for (ContractEventListener l : listeners.getListeners(ContractEventListener.class)) {
      l.onChanged(id, benchmarkID, beta);
    }
  }
  
  protected void fireLinked(ContractID sourceID, ContractID targetID) {
    for (ContractEventListener l : listeners.getListeners(ContractEventListener.class)) {
      l.onLinked(sourceID, targetID);
    }
  }
  
  protected void fireUpdated(ContractID id) {
    for (ContractEventListener l : listeners.getListeners(ContractEventListener.class)) {
      l.onUpdated(id);
    }
  }

  @Override
  public void addListener(ContractEventListener eventListener) {
    listeners.add(ContractEventListener.class, eventListener);
  }
}
