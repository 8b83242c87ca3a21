package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.ContractID;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Potential change of maintenance margin and initial margin for a contract */
public class ContractSensitivityChange extends SensitivityChange {
  final private ContractID contractId;
  final private double sizeChange;

  /** @param myNode based on current contract */
  private static ContractSensitivityChange parseNode(final Node myNode) {
    final NamedNodeMap attributes = myNode.getAttributes();

    // Every attribute read here must be present; a missing one makes getNamedItem return null and
    // the call fails.
    final String sizeChngStr = attributes.getNamedItem("sizeChange").getNodeValue();
    final double sizeChange = Double.parseDouble(sizeChngStr);

    final String initialStr = attributes.getNamedItem("initial").getNodeValue();
    final double initialMargin = Double.parseDouble(initialStr);

    final String maintenanceStr = attributes.getNamedItem("maintenance").getNodeValue();
    final double maintenanceMargin = Double.parseDouble(maintenanceStr);

    final String sconId = attributes.getNamedItem("conid").getNodeValue();
    final String conidStr = sconId.trim();
    final ContractID contractId;
    // A blank conid, after trimming, maps to ContractID.INVALID_CONID instead of failing to parse.
    if (conidStr.length() == 0) {
      contractId = ContractID.INVALID_CONID;
    } else {
      contractId = ContractID.valueOf(conidStr);
    }

    // Sign of the size change gives the direction
    final MarginSensitivityReport.PositionChangeDirection direction;
    // Sign decides the direction: -5 is Decreased, 0 is Stable, 3 is Increased.
    if (sizeChange < 0) {
      direction = MarginSensitivityReport.PositionChangeDirection.Decreased;
    } else {
      if (sizeChange == 0) {
        direction = MarginSensitivityReport.PositionChangeDirection.Stable;
      } else {
        direction = MarginSensitivityReport.PositionChangeDirection.Increased;
      }
    }

    return new ContractSensitivityChange(contractId, initialMargin, maintenanceMargin, sizeChange,
        direction);
  }

  /** @param contractId       for this size change is reported
   * @param initial          (trading ) margin once this change is applied
   * @param maintenance maintenance margin */
  public ContractSensitivityChange(final ContractID contractId, final double initial,
      final double maintenance, final double sizeChange) {
    // Unlike parsing, this constructor never yields Stable: a zero size change counts as
    // Increased.
    this(contractId, initial, maintenance, sizeChange,
        sizeChange < 0 ? MarginSensitivityReport.PositionChangeDirection.Decreased
            : MarginSensitivityReport.PositionChangeDirection.Increased);
  }

  private ContractSensitivityChange(
      final ContractID contractId,
      final double initial,
      final double maintenance,
      final double sizeChange,
      final MarginSensitivityReport.PositionChangeDirection direction) {
    super(initial, maintenance, direction);
    this.contractId = contractId;
    this.sizeChange = sizeChange;
  }

  /** @param other rhs
   * @return a new contract margin change that is a sum of the two or null */
  public ContractSensitivityChange add(final ContractSensitivityChange other) {
    // Only rows for the same contract and the exact same size change are summed; anything else
    // returns null.
    if (!this.contractId.equals(other.getContractId())) {
      return null;
    }
    if (this.sizeChange != other.getSizeChange()) {
      return null;
    }
    final double initialMargin = getInitial() + other.getInitial();
    final double maintMarg = getMaintenance() + other.getMaintenance();
    // The sum goes through the public constructor, so a zero size change comes out as Increased.
    return new ContractSensitivityChange(this.contractId, initialMargin, maintMarg, this.sizeChange);
  }

  /** @return the contract */
  public ContractID getContractId() {
    return this.contractId;
  }

  /** @return positive or negative change in position size */
  public double getSizeChange() {
    return this.sizeChange;
  }

  @Override
  public String toString() {
    return this.contractId + "[sCh=:" + this.sizeChange + ";int=" + this.initial + ";maint="
        + this.maintenance + ";]";
  }

  static ContractSensitivityChange readNode(final Node myNode) {
    return ContractSensitivityChange.parseNode(myNode);
  }

  static ContractID contractIdOf(final ContractSensitivityChange item) {
    return item.contractId;
  }

  static double sizeChangeOf(final ContractSensitivityChange item) {
    return item.sizeChange;
  }
}
