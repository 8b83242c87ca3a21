/*
 * Wraps the portfolio net value in USD as a value entry; getValue returns it only for the
 * whole-portfolio scope, without merging other scopes.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.interest.Currency;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;

import riskfeed.api.ValueWithCurrencyITF;

class UsdValueEntry implements ValueWithCurrencyITF {

  final PortfolioValues owner;
  final Double value;
  final BriefMarginReport report;

  UsdValueEntry(PortfolioValues owner, Double value, BriefMarginReport report) {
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
    return report.getTimeStamp();
  }

  @Override
  public Currency getCurrency() {
    // Fixed to USD because the stored total was never converted to base currency.
    return Currency.USD;
  }

}
