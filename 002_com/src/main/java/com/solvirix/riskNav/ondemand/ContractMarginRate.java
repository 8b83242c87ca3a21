/*
 * Holds one contract's margin rate read from an XML response node. readNode hands the node to
 * parseNode, which reads the conid, ibsym, exch and rate attributes and builds an immutable value
 * in which negative rates become NaN. toString builds its text on the first call and caches it.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Data from Response */
public class ContractMarginRate {
  final private ContractID contractId;
  final private String symbol;
  final private String exchange;
  final private double rate;

  private String description;

  /** @param node in xml message */
  private static ContractMarginRate parseNode(final Node node) {
    final NamedNodeMap attributes = node.getAttributes();
    final String conidStr = attributes.getNamedItem("conid").getNodeValue();
    final ContractID contractId = ContractID.valueOf(conidStr);
    final String symbol = attributes.getNamedItem("ibsym").getNodeValue();
    final String exchange = attributes.getNamedItem("exch").getNodeValue();
    // Every attribute must be present, because getNamedItem returns null for a missing one and
    // getNodeValue then throws NullPointerException; a rate that is not a number throws
    // NumberFormatException.
    final Double rate = Double.parseDouble(attributes.getNamedItem("rate").getNodeValue());

    return new ContractMarginRate(contractId, symbol, exchange, rate);
  }

  /** @param contractId8 conid
   * @param symbol8     contract symbol
   * @param exchange    exchange
   * @param rate        a negative rate is stored as NaN */
  public ContractMarginRate(
      final ContractID contractId8,
      final String symbol8,
      final String exchange,
      final double rate) {
    this.contractId = contractId8;
    this.symbol = symbol8;
    this.exchange = exchange;
    // A negative rate such as -0.5 is stored as NaN, while zero stays 0.0.
    this.rate = rate < 0 ? Double.NaN : rate;

    if (rate < 0) {
      // The warning passes this object, so its text shows the stored rate as NaN.
      LogWriter.Warn(this, "Invalid margin rate received", this);
    }
  }

  /** @return the contractId */
  public ContractID getContractId() {
    return this.contractId;
  }

  /** @return the symbol */
  public String getSymbol() {
    return this.symbol;
  }

  /** @return the exchange */
  public String getExchange() {
    return this.exchange;
  }

  /** @return the rate */
  public double getRate() {
    return this.rate;
  }

  @Override
  public String toString() {
    // The text is built once; every field it prints is final, so the cached string cannot go
    // stale.
    if (this.description == null) {
      this.description = String.format("%s[conid: %d, symbol: '%s', exch: '%s', rate: %f]",
          getClass().getSimpleName(),
          this.contractId.getConid(), this.symbol, this.exchange, this.rate);
    }

    return this.description;
  }

  static ContractMarginRate readNode(final Node node) {
    return ContractMarginRate.parseNode(node);
  }
}
