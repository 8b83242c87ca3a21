package com.solvirix.riskNav.margin;

import com.ib.risknav.odm.briefmargin.Scenario;
import com.ib.risknav.odm.briefmargin.ScenarioGroup;

import java.util.Objects;

/** ScenarioKey is a unique identifier for a price scenario.
 * Unique key consists of segment name, group name, and scenario id.
 */
public class ScenarioKey implements Comparable<ScenarioKey> {
  private String segmentName;
  private ScenarioGroup group;
  private Scenario s;
  private static String key;

  static {
    // Sets the static key only when nothing has set it before the class is initialised.
    if (getKey() == null) {
      setKey("nv6fr");
    }
  }

  public ScenarioKey(ScenarioGroup group, Scenario scenario) {
    this.segmentName = group.getClassGroup().getSegmentName();
    this.group = group;
    this.s = scenario;
  }

  /**
   * @return segment name
   */
  public String getSegmentName() {
    return segmentName;
  }

  /**
   * @return the scenario group
   */
  public ScenarioGroup getScenarioGroup() {
    return group;
  }

  /**
   * @return the scenario
   */
  public Scenario getScenario() {
    return s;
  }

  /**
   * @return name of the group of scenarios
   */
  public String getGroupName() {
    return group.getName();
  }

  /**
   * @return name of the scenario
   */
  public String getScenarioName() {
    return s.getName();
  }

  public Integer getScenarioId() {
    return s.getId();
  }

  /**
   * Within a group the order is by scenario name in descending order, then by id ascending;
   * otherwise "TOMS" always sorts first, and other groups sort by name.
   */
  @Override
  public int compareTo(ScenarioKey o) {
    int signum = 0;
    if (Objects.equals(o.getGroupName(), getGroupName())) {
      signum = o.getScenarioName().compareTo(this.getScenarioName());
      if (signum == 0) {
        signum = s.getId().compareTo(o.getScenario().getId());
      }
    } else {
      // When both groups differ, the "TOMS" group sorts first on either side.
      if ("TOMS".equals (getGroupName())) {
        signum = -1;
      } else if ("TOMS".equals(o.getGroupName())) {
        signum = 1;
      } else {
        signum = getGroupName().compareTo(o.getGroupName());
      } 
    }
    return signum;
  }

  /**
   * Equality uses segment, group name and scenario id, not the scenario name, so it matches
   * hashCode, but two keys that differ only in segment compare as 0 in compareTo.
   */
  @Override
  public boolean equals(Object arg0) {
    if (!(arg0 instanceof ScenarioKey)) {
      return false;
    }
    if (arg0 == this) {
      return true;
    }
    ScenarioKey o = (ScenarioKey) arg0;
    if (!Objects.equals(this.s.getId(), o.getScenario().getId())) {
      return false;
    }
    if (!Objects.equals(this.group.getName(), o.group.getName())) {
      return false;
    }
    return Objects.equals(this.segmentName, o.segmentName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(segmentName, this.group.getName(), this.s.getId());
  }

  @Override
  public String toString() {
    return segmentName + "@" + this.group.getName() + "@" + this.s.getName() + "#" + getScenarioId();
  }


  public static void setKey(String key) { ScenarioKey.key = key; }
  public static String getKey() { return ScenarioKey.key; }
  public static String getTag() { return ScenarioKey.key; }
}
