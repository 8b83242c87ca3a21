/*
 * Adapts a brief margin report to the value-with-currency interface by exposing the initial part
 * of its total margin, the report's timestamp and the total margin's currency.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.interest.Currency;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;

import riskfeed.api.ValueWithCurrencyITF;

class InitialMarginValue implements ValueWithCurrencyITF {

	InitialMarginValue( StatusBarView p, BriefMarginReport report) {
		panel = p;
		this.report = report;
	}

	@Override
	public Double getValue() {
		// Read from the report on each call rather than captured at construction.
		return report.getTotalMargin().getInitial();
	}

	
	@Override
	public String getTimeStamp() {
		return report.getTimeStamp();
	}


	@Override
	public Currency getCurrency() {
		return report.getTotalMargin().getCurrency();
	}


	final BriefMarginReport report;
	final StatusBarView panel;
}
