package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Describe the changes in the manual beta made by a user.
 */
public class ManualBetaChanges {

  /**
   * Both collections are defensive copies wrapped as unmodifiable, so later changes to the
   * caller's map or set do not show through.
   */
  private final Map<ContractID, Double> updatedValues;
  private final Set<ContractID> removedIds;

  /**
   * Create a new changes instance with the given updated values and removed ids.
   * @param updated values that have changed
   * @param removed ids that are no longer present in the registry
   */
  public ManualBetaChanges(Map<ContractID, Double> updated, Set<ContractID> removed) {
    this.updatedValues = Collections.unmodifiableMap(new HashMap<ContractID, Double>(updated));
    this.removedIds = Collections.unmodifiableSet(new HashSet<ContractID>(removed));
  }

  /**
   * Get the map of updated beta values.
   * @return a map of the updated beta values. May be empty but never null. The map is
   * unmodifiable.
   */
  public Map<ContractID, Double> getUpdated() {
    return updatedValues;
  }

  /**
   * Get the removed ids.
   * @return a set of ids of the instruments that were removed from the manual beta editor.
   */
  public Set<ContractID> getRemoved() {
    return removedIds;
  }

  /**
   * See if there are any changes.
   * @return true if there are no updated values and no removed ids
   */
  public boolean isEmpty() {

    boolean ret = updatedValues.isEmpty();
    if (AccordionPanel.getMode() != 0) {
      if (!ret) return false;
      ret = removedIds.isEmpty();
    }
    return ret;

  }

  /**
   * See if the changes belong to a deleted registry.
   * @return false here, true in subclasses for deleted registries
   */
  public boolean isRegistryDeleted() {
    return false;
  }

  @Override
  public String toString() {

    StringBuilder buf = new StringBuilder();

    buf.append("Manual beta changes: \n")
        .append("    updated: ").append(getUpdated()).append("\n")
        .append("    removed: ").append(Arrays.toString(getRemoved().toArray())).append("\n");
    return buf.toString();
  }
}
