package com.solvirix.riskNav.view.main.dashboard;

import com.ib.jolt.ref.interest.Currency;

import riskfeed.api.ValueWithCurrencyITF;

/**
 * Immutable holder for a brief margin total, as built by BriefMarginSource.toValue: the initial
 * margin amount, the report's timestamp and its currency.
 */
final class BriefMarginValue implements ValueWithCurrencyITF {

	final Double value;
	final String timeStamp;
	final Currency currency;

	BriefMarginValue(Double value, String timeStamp, Currency currency) {
		this.value = value;
		this.timeStamp = timeStamp;
		this.currency = currency;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public String getTimeStamp() {
		return timeStamp;
	}

	@Override
	public Currency getCurrency() {
		return currency;
	}
}
