/*
 * Holds one contract's margin rate, read from XML attributes or built directly, with immutable
 * contract, symbol, exchange and rate fields. Negative rates are logged as a warning. The text
 * form is built lazily on the first toString call and cached in the one mutable field.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.RiskNavConstants;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MarginRateEntry {
  private final ContractID contractId;
  private final String symbol;
  private final String exchange;
  private final double rate;
  private String theStringform;

  /**
   * Reads the attributes conid, ibsym, exch and rate without trimming. A missing attribute gives
   * NullPointerException. Bad rate text gives NumberFormatException.
   */
  private static MarginRateEntry parseEntry(Node node) {
    NamedNodeMap attr = node.getAttributes();
    ContractID contractId = ContractID.valueOf(attr.getNamedItem("conid").getNodeValue());
    String symbol = attr.getNamedItem("ibsym").getNodeValue();
    String exchange = attr.getNamedItem("exch").getNodeValue();
    Double rate1 = Double.parseDouble(attr.getNamedItem("rate").getNodeValue());
    return new MarginRateEntry(contractId, symbol, exchange, rate1.doubleValue());
  }

  public MarginRateEntry(ContractID contractId, String symbol, String exchange, double rate1) {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    this.contractId = contractId;
    this.symbol = symbol;
    this.exchange = exchange;
    // Negative rates are invalid and stored as NaN.
    this.rate = __ != null ? (rate1 < 0.0D ? Double.NaN : rate1) : rate1;
    // The warning checks the value as passed, not the stored one, and passes this entry. Its
    // toString therefore sees fields that are already assigned.
    if (rate1 < 0.0D)
      LogWriter.Warn(this, new Object[] { "Invalid margin rate received", this });
  }

  public ContractID getContractId() {
    return this.contractId;
  }

  public String getSymbol() {
    return this.symbol;
  }

  public String getExchange() {
    return this.exchange;
  }

  public double getRate() {
    return this.rate;
  }

  @Override
  public String toString() {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    // The text is formatted once and reused, so a rate of 0.25 prints as rate: 0.250000 and a NaN
    // rate as rate: NaN. When getConstants() is null and nothing is cached yet, null is returned.
    if (__ != null && this.theStringform == null)
      this.theStringform = String.format("%s[conid: %d, symbol: '%s', exch: '%s', rate: %f]", this.getClass().getSimpleName(), Integer.valueOf(this.contractId.getConid()), this.symbol, this.exchange, Double.valueOf(this.rate));
    return this.theStringform;
  }

  static MarginRateEntry fromXml(Node node) {
    return parseEntry(node);
  }
}
