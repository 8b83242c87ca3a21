/*
 * Holds the margin change for one named contract group, read from an XML node or built from two
 * changes of the same group. It extends the shared initial and maintenance amounts and direction
 * with the group id. add merges two matching changes by summing both margins into a new immutable
 * instance.
 */
package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.ondemand.MarginSensitivityReport.PositionChangeDirection;
import com.solvirix.riskNav.util.RiskNavConstants;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GroupSensitivityChange extends MarginSensitivityChange {
  private final String groupId;

  /**
   * Reads the attributes initial, maintenance, groupid and sizeChange, trimming the last two. A
   * missing attribute makes getNamedItem return null and the read throws NullPointerException.
   * Non-numeric margin text throws NumberFormatException.
   */
  private static GroupSensitivityChange parseGroup(Node node) {
    NamedNodeMap attr = node.getAttributes();
    double initial = Double.parseDouble(attr.getNamedItem("initial").getNodeValue());
    double maintenance = Double.parseDouble(attr.getNamedItem("maintenance").getNodeValue());
    String groupId = attr.getNamedItem("groupid").getNodeValue().trim();
    String changeStr = attr.getNamedItem("sizeChange").getNodeValue().trim();
    PositionChangeDirection dir = PositionChangeDirection.parse(changeStr);
    return new GroupSensitivityChange(groupId, initial, maintenance, dir);
  }

  /**
   * When getConstants() is non-null, returns null for a null argument, a different group id or a
   * different direction. Otherwise it returns a new change with summed margins: initial 100 and 50
   * with maintenance 80 and 40 give 150 and 120. Neither operand is modified.
   */
  GroupSensitivityChange add(GroupSensitivityChange other) {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    GroupSensitivityChange first = other;
    if (__ != null) {
      if (other == null)
        return null;
      if (!this.groupId.equals(other.getGroupId()))
        return null;
      if (this.direction != other.getDirection())
        return null;
      first = this;
    }
    double int0 = first.getInitial() + other.getInitial();
    double main0 = this.getMaintenance() + other.getMaintenance();
    return new GroupSensitivityChange(this.groupId, int0, main0, this.direction);
  }

  public GroupSensitivityChange(String groupId, double initialMargin, double maintenanceMargin, PositionChangeDirection direction) {
    super(initialMargin, maintenanceMargin, direction);
    this.groupId = groupId;
  }

  public String getGroupId() {
    return this.groupId;
  }

  @Override
  public String toString() {
    // Gives, for example, G1[int=150.0;maint=120.0;].
    return this.groupId + "[" + "int=" + this.initial + ";" + "maint=" + this.maintenance + ";" + "]";
  }

  static GroupSensitivityChange fromXml(Node node) {
    return parseGroup(node);
  }

  static String groupIdOf(GroupSensitivityChange x) {
    return x.groupId;
  }
}
