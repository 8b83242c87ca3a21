package com.solvirix.riskNav.ondemand;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** matching grouping type (in xml message) description */
public class GroupSensitivityChange extends SensitivityChange {
  final private String groupId;

  /** @param myNode group node */
  private static GroupSensitivityChange parseNode(final Node myNode) {
    final NamedNodeMap attributes = myNode.getAttributes();

    final String initialStr = attributes.getNamedItem("initial").getNodeValue();
    final double initialMargin = Double.parseDouble(initialStr);

    final String maintenanceStr = attributes.getNamedItem("maintenance").getNodeValue();
    final double maintenanceMargin = Double.parseDouble(maintenanceStr);

    final String groupId = attributes.getNamedItem("groupid").getNodeValue();
    final String groupIdString = groupId.trim();
    // Group rows carry a direction shorthand in sizeChange instead of a number.
    final String sizeDirectionStr = attributes.getNamedItem("sizeChange").getNodeValue();
    final MarginSensitivityReport.PositionChangeDirection direction =
        MarginSensitivityReport.PositionChangeDirection.parse(sizeDirectionStr.trim());

    return new GroupSensitivityChange(groupIdString, initialMargin, maintenanceMargin,
        direction);
  }

  /** @param other rhs
   * @return a new group margin change that is a sum of the two or null */
  GroupSensitivityChange add(final GroupSensitivityChange other) {
    // A null argument gives null rather than an exception.
    if (other == null) {
      return null;
    }
    if (!this.groupId.equals(other.getGroupId())) {
      return null;
    }
    // Rows are summed only when group id and direction both match; a null direction matches only
    // another null.
    if (this.direction != other.getDirection()) {
      return null;
    }
    final double initial = getInitial() + other.getInitial();
    final double maintenance = getMaintenance() + other.getMaintenance();

    return new GroupSensitivityChange(this.groupId, initial, maintenance,
        this.direction);
  }

  /** @param groupId for this size change is reported
   * @param initial          (trading ) margin once this change is applied
   * @param maintenance margin impact
   * @param direction of change */
  public GroupSensitivityChange(
      final String groupId,
      final double initial,
      final double maintenance,
      final MarginSensitivityReport.PositionChangeDirection direction) {
    super(initial, maintenance, direction);
    this.groupId = groupId;
  }

  /** @return the group id */
  public String getGroupId() {
    return this.groupId;
  }

  @Override
  public String toString() {
    return this.groupId + "[int=" + this.initial + ";maint="
        + this.maintenance + ";]";
  }

  static GroupSensitivityChange readNode(final Node myNode) {
    return GroupSensitivityChange.parseNode(myNode);
  }

  static String groupIdOf(final GroupSensitivityChange item) {
    return item.groupId;
  }
}
