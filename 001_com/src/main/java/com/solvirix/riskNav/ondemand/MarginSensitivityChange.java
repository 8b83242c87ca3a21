/*
 * Holds the initial and maintenance margin amounts and the position change direction shared by
 * sensitivity results. All three values are set once by subclass constructors and never change.
 */
package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.ondemand.MarginSensitivityReport.PositionChangeDirection;

abstract class MarginSensitivityChange {
  protected final double initial;
  protected final double maintenance;
  protected final PositionChangeDirection direction;

  protected MarginSensitivityChange(double initialMargin, double maintenanceMargin, PositionChangeDirection direction) {
    this.initial = initialMargin;
    this.maintenance = maintenanceMargin;
    this.direction = direction;
  }

  public double getInitial() {
    return this.initial;
  }

  public double getMaintenance() {
    return this.maintenance;
  }

  public PositionChangeDirection getDirection() {
    return this.direction;
  }
}
