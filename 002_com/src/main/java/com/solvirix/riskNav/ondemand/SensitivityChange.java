package com.solvirix.riskNav.ondemand;

/**
 * Abstract super class for contract and group sensitivity rows.
 */
abstract class SensitivityChange {
  /**
   * Shared margin values of contract and group rows; both subclasses sum them in add.
   */
  final protected double initial;
  final protected double maintenance;

  /**
   * May be null when a group row carries an unknown shorthand.
   */
  final protected MarginSensitivityReport.PositionChangeDirection direction;

  /** @param initial (get initial margin impact) */
  protected SensitivityChange(final double initial, final double maintenance,
      final MarginSensitivityReport.PositionChangeDirection direction) {
    this.initial = initial;
    this.maintenance = maintenance;
    this.direction = direction;
  }

  /** @return initial margin */
  public double getInitial() {
    return this.initial;
  }

  /** @return maintenance */
  public double getMaintenance() {
    return this.maintenance;
  }

  /** @return PositionChangeDirection */
  public MarginSensitivityReport.PositionChangeDirection getDirection() {
    return this.direction;
  }
}
