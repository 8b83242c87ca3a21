package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.ContractID;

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

/**
 * Request for a margin sensitivity report: one size change ({@link #varyBy}) and/or size changes by conid
 * ({@link #varyByConid}), optionally with groups of contracts.
 */
public class MarginSensitivityRequest {
  /**
   * Shared across all instances, so ids are unique within the process and start at 1.
   */
  private static AtomicLong nextId = new AtomicLong(1);
  private static final boolean verbose = false;

  private final long id;

  private final Double varyBy;
  private final Map<ContractID, Double> varyByConid;
  /**
   * Filled only through setUserConids and read by getIntVaryByConid.
   */
  private final Set<ContractID> userConids = new HashSet<>();

  private final Map<String, Set<ContractID>> conidsByGroup;

  /** @param varyBy
   * @param conidsByGroup contracts by group; groups with a single contract are dropped
   * @return request object */
  public static MarginSensitivityRequest withVaryBy(
      final Double varyBy, final Map<String, Set<ContractID>> conidsByGroup) {
    return new MarginSensitivityRequest(varyBy, null, conidsByGroup);
  }

  /** @param varyByConid special size change by conid
   * @param conidsByGroup ...
   * @return new request */
  public static MarginSensitivityRequest withVaryByConid(
      final Map<ContractID, Double> varyByConid,
      final Map<String, Set<ContractID>> conidsByGroup) {
    return new MarginSensitivityRequest(null, varyByConid, conidsByGroup);
  }

  /** @param varyBy
   * @param varyByConid size change by conid
   * @param conidsByGroup ...
   * @return request */
  public static MarginSensitivityRequest create(
      final Double varyBy,
      final Map<ContractID, Double> varyByConid,
      final Map<String, Set<ContractID>> conidsByGroup) {
    return new MarginSensitivityRequest(varyBy, varyByConid, conidsByGroup);
  }

  MarginSensitivityRequest() {
    // Uses -1 as varyBy with no per-conid changes and no groups.
    this(-1d, null, null);
  }

  /** @param varyBy
   * @param varyByConid may be {@code null}
   * @param conidsByGroup  may be {@code null} */
  private MarginSensitivityRequest(
      final Double varyBy,
      final Map<ContractID, Double> varyByConid,
      final Map<String, Set<ContractID>> conidsByGroup) {
    this.id = nextId.getAndIncrement();
    this.varyBy = varyBy;
    // A defensive, read-only copy that keeps the caller's order, so later caller edits have no
    // effect.
    this.varyByConid = copyVaryByConid(varyByConid);

    // Filter out groups with one conid
    Map<String, Set<ContractID>> conidsParsed = filterGroups(conidsByGroup);

    this.conidsByGroup = copyGroups(conidsParsed);
  }

  /**
   * @param conidsByGroup may be {@code null}
   * @return {@code null} if conidsByGroup is {@code null} OR the groups with more than 1 contract
   */
  private Map<String, Set<ContractID>> filterGroups(
      final Map<String, Set<ContractID>> conidsByGroup) {
    if (conidsByGroup == null) {
      return null;
    }

    final Map<String, Set<ContractID>> conidsParsed = new HashMap<>();

    for (final Map.Entry<String, Set<ContractID>> entry : conidsByGroup.entrySet()) {
      // Ignore groups with 1 contract
      if (entry.getValue().size() > 1) {
        conidsParsed.put(entry.getKey(), entry.getValue());
      }
    }

    return conidsParsed;
  }

  /** @param varyByConid may be {@code null}
   * @return {@code null} if vary by conid {@code null} OR a read-only copy thereof */
  private Map<ContractID, Double> copyVaryByConid(final Map<ContractID, Double> varyByConid) {
    if (varyByConid == null) {
      return null;
    }
    return Collections.unmodifiableMap(new LinkedHashMap<>(varyByConid));
  }

  /**
   * @param conidsByGroup may be {@code null}
   * @return {@code null} if conId by group {@code null} OR a read-only copy thereof
   */
  private Map<String, Set<ContractID>> copyGroups(
      final Map<String, Set<ContractID>> conidsByGroup) {
    if (conidsByGroup == null) {
      return null;
    }

    final Map<String, Set<ContractID>> copy = new LinkedHashMap<>();
    for (final Map.Entry<String, Set<ContractID>> entry : conidsByGroup.entrySet()) {
      // Each set is copied too, so changes to the caller's sets do not leak into the request.
      final Set<ContractID> setCopy = new LinkedHashSet<>(entry.getValue());
      copy.put(entry.getKey(), Collections.unmodifiableSet(setCopy));
    }

    return Collections.unmodifiableMap(copy);
  }

  /** @return varyby argument for the request, may be {@code null} */
  public Double getVaryBy() {
    return this.varyBy;
  }

  /**
   * @return size change by conid, may be {@code null}
   */
  public Map<ContractID, Double> getVaryByConid() {
    return this.varyByConid;
  }

  /** @return contracts by group */
  public Map<String, Set<ContractID>> getConidsByGroup() {
    return this.conidsByGroup;
  }

  /**
   * Replaces the contracts set per position by the user.
   */
  public void setUserConids(final Set<ContractID> userConids) {
    // Replaces rather than merges; a null argument throws after the clear has already run.
    this.userConids.clear();
    this.userConids.addAll(userConids);
  }

  /** @return size changes as integers for the user's contracts that have one in {@link #varyByConid} */
  public Map<ContractID, Integer> getIntVaryByConid() {
    // Only valid when the request was built with per-conid changes; call it only then.
    assert varyByConid != null;
    final Map<ContractID, Integer> map = new HashMap<>();
    for (final ContractID userConid : this.userConids) {
      final Double percent = this.varyByConid.get(userConid);
      if (percent != null) {
        // Fractions are truncated toward zero: 2.9 becomes 2 and -2.9 becomes -2.
        map.put(userConid, percent.intValue());
      }
    }

    return map;
  }

  /** @return id */
  public long getId() { return this.id; }

  @Override
  public String toString() {
    return
        ("MarginSensitivityRequest[" + this.id
            + " | vary by: " + this.varyBy
            + " |\n\tvary by conid: " + varyByConidString()
            + " |\n\tconids set per position by user " + userConidsString()
            + "\n]").replace("\n", "");
  }

  /** @return String of {@link #varyByConid} */
  private String varyByConidString() {
    String varyByConidStr = null;

    if (this.varyByConid != null) {
      final List<String> varyByConidStrs = new ArrayList<>(this.varyByConid.size());
      for (final Map.Entry<ContractID, Double> entry : this.varyByConid.entrySet()) {
        varyByConidStrs.add(entry.getKey() + ": " + entry.getValue());
      }
      varyByConidStr = Arrays.toString(varyByConidStrs.toArray());
    }

    return varyByConidStr;
  }

  /** @return String of {@link #userConids} */
  private String userConidsString() {
    return this.userConids == null ? null : Arrays.toString(this.userConids.toArray());
  }

  // Names under which the 001 callers ask for the same members.
  public static MarginSensitivityRequest forVaryBy(Double varyBy, Map<String, Set<ContractID>> groupConids) {
    return withVaryBy(varyBy, groupConids);
  }

  public static MarginSensitivityRequest forConidVariation(Map<ContractID, Double> conidVariation,
      Map<String, Set<ContractID>> groupConids) {
    return withVaryByConid(conidVariation, groupConids);
  }

  public Map<ContractID, Double> getConidVariation() {
    return getVaryByConid();
  }

  public Map<String, Set<ContractID>> getGroupConids() {
    return getConidsByGroup();
  }

  public Map<ContractID, Integer> getIntegerVariation() {
    return getIntVaryByConid();
  }
}
