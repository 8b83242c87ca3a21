/*
 * Carries the parameters of one margin sensitivity query: a uniform vary-by amount, a per-contract
 * size change map, or both, plus named groups of contracts. Each instance takes a unique id from a
 * shared counter and stores unmodifiable copies of the maps. Null maps stay null, and groups with
 * a single contract are dropped before copying. The per-position contract set is the only mutable
 * part. setConidsPerPosition fills it, and getIntegerVariation reads it to choose which
 * per-contract changes apply, so it must be set first or the result is empty.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class MarginSensitivityRequest {
  private static final boolean DEBUG_ENABLED = false;
  /**
   * Shared by all instances. getAndIncrement gives each request a distinct id from 1 upward, even
   * across threads.
   */
  private static AtomicLong nextId = new AtomicLong(1L);
  private final long id;
  private final Double varyBy;
  private final Map<ContractID, Double> conidVariation;
  /**
   * Never null. It is cleared and refilled by setConidsPerPosition, so the caller's set is copied,
   * not kept.
   */
  private final Set<ContractID> conidsPerPosition = new HashSet<>();
  private final Map<String, Set<ContractID>> groupConids;

  public static MarginSensitivityRequest forVaryBy(Double varyBy, Map<String, Set<ContractID>> groupConids) {
    return new MarginSensitivityRequest(varyBy, null, groupConids);
  }

  public static MarginSensitivityRequest forConidVariation(Map<ContractID, Double> conidVariation, Map<String, Set<ContractID>> groupConids) {
    return new MarginSensitivityRequest(null, conidVariation, groupConids);
  }

  public static MarginSensitivityRequest create(Double varyBy, Map<ContractID, Double> conidVariation, Map<String, Set<ContractID>> groupConids) {
    return new MarginSensitivityRequest(varyBy, conidVariation, groupConids);
  }

  /**
   * For subclasses that override the getters. The stored vary-by is -1.0 and both maps are null.
   */
  MarginSensitivityRequest() {
    this(-1.0D, null, null);
  }

  private MarginSensitivityRequest(Double varyBy, Map<ContractID, Double> conidVariation, Map<String, Set<ContractID>> groupConids) {
    this.id = nextId.getAndIncrement();
    this.varyBy = varyBy;
    this.conidVariation = this.copyConidVariation(conidVariation);
    // Filtering runs before copying. The copy's group order follows the intermediate HashMap, not
    // the caller's map.
    this.groupConids = this.copyGroupConids(this.copyMultiConidGroups(groupConids));
  }

  // Keeps only the groups holding more than one contract.
  private Map<String, Set<ContractID>> copyMultiConidGroups(Map<String, Set<ContractID>> groupConids) {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    if (groupConids == null)
      return null;
    Map<String, Set<ContractID>> result = new HashMap<>();
    for(Map.Entry<String, Set<ContractID>> group: groupConids.entrySet()) {
      // For example, {A:[1,2], B:[3]} becomes {A:[1,2]}. The kept sets are still the caller's at
      // this point, and copyGroupConids copies them next.
      if (__ != null && group.getValue().size() > 1)
        result.put(group.getKey(), group.getValue());
      if (__ == null)
        break;
    }
    return result;
  }

  private Map<ContractID, Double> copyConidVariation(Map<ContractID, Double> conidVariation) {
    // The LinkedHashMap copy keeps the caller's key order, and later changes to the caller's map
    // do not show here.
    return (conidVariation == null) ? null : Collections.<ContractID, Double>unmodifiableMap(new LinkedHashMap<>(conidVariation));
  }

  private Map<String, Set<ContractID>> copyGroupConids(Map<String, Set<ContractID>> groupConids) {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    if (groupConids == null)
      return null;
    Map<String, Set<ContractID>> groupConidsCpy = new LinkedHashMap<>();
    for (Map.Entry<String, Set<ContractID>> entry : groupConids.entrySet()) {
      if (__ == null)
        return groupConidsCpy;
      // Each set is copied into a LinkedHashSet to keep its order, then wrapped so that neither
      // the map nor its sets can be changed.
      groupConidsCpy.put(entry.getKey(), Collections.unmodifiableSet(new LinkedHashSet<>(entry.getValue())));
      if (__ == null)
        break;
    }
    return Collections.unmodifiableMap(groupConidsCpy);
  }

  public Double getVaryBy() {
    return this.varyBy;
  }

  public Map<ContractID, Double> getConidVariation() {
    return this.conidVariation;
  }

  public Map<String, Set<ContractID>> getGroupConids() {
    return this.groupConids;
  }

  /**
   * The argument must not be null, or addAll throws NullPointerException after the old contents
   * are already cleared.
   */
  public void setConidsPerPosition(Set<ContractID> varyByConids) {
    this.conidsPerPosition.clear();
    this.conidsPerPosition.addAll(varyByConids);
  }

  public Map<ContractID, Integer> getIntegerVariation() {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    // The assert is checked only when assertions are enabled. Otherwise a null map throws
    // NullPointerException at get once any contract is listed per position.
    assert this.conidVariation != null;
    Map<ContractID, Integer> result = new HashMap<>();
    for (ContractID conid : this.conidsPerPosition) {
      Double sizeChg = this.conidVariation.get(conid);
      if (__ != null && sizeChg != null)
        result.put(conid, Integer.valueOf(sizeChg.intValue()));
      if (__ == null)
        break;
    }
    return result;
  }

  public long getId() {
    return this.id;
  }

  @Override
  public String toString() {
    // Built with line breaks and then stripped of them, giving a single line. The tab characters
    // remain.
    return ("MarginSensitivityRequest[" + this.id + " | vary by: " + this.varyBy + " |\n" + "\tvary by conid: " + this.describeConidVariation() + " |\n" + "\tconids set per position by user " + this.describeConidsPerPosition() + "\n" + "]").replace("\n", "");
  }

  private String describeConidVariation() {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    if (this.conidVariation == null)
      return null;
    // Returns null when no per-contract map is set, otherwise a bracketed list such as [c: 2.0, d:
    // -1.0].
    List<String> varDescs = new ArrayList<>(this.conidVariation.size());
    for (Map.Entry<ContractID, Double> cvd : this.conidVariation.entrySet()) {
      if (__ == null)
        break;
      varDescs.add(cvd.getKey() + ": " + cvd.getValue());
    }
    return Arrays.toString(varDescs.toArray());
  }

  private String describeConidsPerPosition() {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    if (__ != null && this.conidsPerPosition == null)
      return null;
    return Arrays.toString(this.conidsPerPosition.toArray());
  }
}
