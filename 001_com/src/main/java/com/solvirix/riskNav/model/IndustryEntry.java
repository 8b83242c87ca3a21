/*
 * Holds one industry group entry: a fixed id and underlying, a replaceable IndustryGroup, and two
 * independent flags, active and ready.
 */
package com.solvirix.riskNav.model;

import riskfeed.api.IndustryGroup;

/**
 * Industry group entry with its active and ready flags.
 *
 */
public class IndustryEntry {
  private final long groupId;
  private final Underlying key;
  /**
   * Starts as a group of three empty strings, so getGroup and toString never see null. setGroup
   * rejects null to keep that rule.
   */
  private IndustryGroup group = new IndustryGroup("", "", "");
  private boolean active = false;
  /**
   * The constructor does not take this flag, so it starts false and changes only through setReady.
   */
  private boolean ready = false;
  
  public IndustryEntry(long groupId, Underlying key, boolean active) {
    this.key = key;
    this.groupId = groupId;
    this.active = active;
  }
  
  public IndustryGroup getGroup() {
    return group;
  }

  public void setGroup(IndustryGroup group) {
    if (group != null) {
      this.group = group;
    } else
      throw new NullPointerException("Industry group can't be null!");
  }

  public long getId() {
    return groupId;
  }

  public Underlying getKey() {
    return key;
  }


  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  
  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    // Gives text such as "Industry_7[key;sector;group;subgroup]", where the last three parts come
    // from the current group.
    b.append("Industry_")
      .append(groupId)
      .append("[")
      .append(key.toString())
      .append(";")
      .append(group.getSector())
      .append(";")
      .append(group.getGroup())
      .append(";")
      .append(group.getSubgroup())
      .append("]");
    return b.toString();
  }

  public boolean isReady() {
    return ready;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }
}
