/*
 * Wraps the portfolio net value in base currency, which computeMarginValues gets by dividing the
 * USD total by the report's base-to-USD rate.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.interest.Currency;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;

import riskfeed.api.ValueWithCurrencyITF;

class NetValueEntry implements ValueWithCurrencyITF {

  final PortfolioValues owner;
  final double value;
  final BriefMarginReport report;

  NetValueEntry(PortfolioValues owner, double value, BriefMarginReport report) {
    super();
    this.owner = owner;
    this.value = value;
    this.report = report;
  }

  @Override
  public Double getValue() {
    return value;
  }

  @Override
  public String getTimeStamp() {
    // Timestamp and currency both come from the report the value was computed from.
    return report.getTimeStamp();
  }

  @Override
  public Currency getCurrency() {
    return report.getBaseCurrency();
  }


}
