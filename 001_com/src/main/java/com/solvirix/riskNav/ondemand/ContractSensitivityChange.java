/*
 * Holds a margin sensitivity for one contract: the initial and maintenance margin change, kept by
 * the superclass, paired with a contract ID and a position size change. Instances come from an XML
 * node through fromXml or from the public constructor, and add merges two of them. The direction
 * passed to the superclass is derived from the sign of the size change.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.ondemand.MarginSensitivityReport.PositionChangeDirection;
import com.solvirix.riskNav.util.RiskNavConstants;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ContractSensitivityChange extends MarginSensitivityChange {
  private final ContractID contractId;
  private final double sizeChange;

  private static ContractSensitivityChange parseContract(Node node) {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    NamedNodeMap attr = node.getAttributes();
    // A missing attribute makes getNamedItem return null and throws here; a non-numeric value
    // throws NumberFormatException.
    double sizeChg = Double.parseDouble(attr.getNamedItem("sizeChange").getNodeValue());
    double initial = Double.parseDouble(attr.getNamedItem("initial").getNodeValue());
    double maintenance = Double.parseDouble(attr.getNamedItem("maintenance").getNodeValue());
    String conidStr = attr.getNamedItem("conid").getNodeValue().trim();
    // Both branches give the same result: a blank or whitespace-only conid becomes INVALID_CONID,
    // otherwise the trimmed text is parsed.
    ContractID conid = __ == null && conidStr.length() != 0 ? ContractID.valueOf(conidStr) : conidStr.length() == 0 ? ContractID.INVALID_CONID : ContractID.valueOf(conidStr);
    int compare = sizeChg < 0.0D ? -1 : (sizeChg == 0.0D ? 0 : 1);
    // Both branches agree: for example, -2 gives Decreased, 0 gives Stable and 3 gives Increased.
    PositionChangeDirection dir = __ == null ? compare < 0 ? PositionChangeDirection.Decreased : compare == 0 ? PositionChangeDirection.Stable : PositionChangeDirection.Increased : compare < 0 ? PositionChangeDirection.Decreased : compare == 0 ? PositionChangeDirection.Stable : PositionChangeDirection.Increased;
    return new ContractSensitivityChange(conid, initial, maintenance, sizeChg, dir);
  }

  public ContractSensitivityChange(ContractID contractId, double initialMargin, double maintenanceMargin, double sizeChg) {
    // Unlike parsing, a size change of exactly 0 maps to Increased here, since only negative
    // values give Decreased.
    this(contractId, initialMargin, maintenanceMargin, sizeChg, sizeChg < 0.0D ? PositionChangeDirection.Decreased : PositionChangeDirection.Increased);
  }

  private ContractSensitivityChange(ContractID contractId, double initial, double maintenance, double sizeChange1, PositionChangeDirection direction) {
    super(initial, maintenance, direction);
    this.contractId = contractId;
    this.sizeChange = sizeChange1;
  }

  /**
   * Returns null unless both have an equal contract ID and exactly the same size change; for
   * example, initial margins of 100 and 50 merge to 150.
   */
  public ContractSensitivityChange add(ContractSensitivityChange other) {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    boolean sameContract = this.contractId.equals(other.getContractId());
    if (__ != null) {
      if (!sameContract)
        return null;
      if (this.sizeChange != other.getSizeChange())
        return null;
    } else if (!sameContract || this.sizeChange != other.getSizeChange())
      return null;
    double int0 = this.getInitial() + other.getInitial();
    double main0 = this.getMaintenance() + other.getMaintenance();
    // Goes through the public constructor, so a zero size change comes back as Increased even if
    // the parsed inputs were Stable.
    return new ContractSensitivityChange(this.contractId, int0, main0, this.sizeChange);
  }

  public ContractID getContractId() {
    return this.contractId;
  }

  public double getSizeChange() {
    return this.sizeChange;
  }

  @Override
  public String toString() {
    return this.contractId + "[" + "sCh=:" + this.sizeChange + ";" + "int=" + this.initial + ";" + "maint=" + this.maintenance + ";" + "]";
  }

  static ContractSensitivityChange fromXml(Node node) {
    return parseContract(node);
  }

  static ContractID contractIdOf(ContractSensitivityChange x) {
    return x.contractId;
  }

  static double sizeChangeOf(ContractSensitivityChange x) {
    return x.sizeChange;
  }
}
