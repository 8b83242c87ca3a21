package com.solvirix.riskNav.view.main.dashboard;

import com.solvirix.riskNav.view.main.StatusBarView;
import com.ib.jolt.ref.interest.Currency;

import riskfeed.api.ValueWithCurrencyITF;

/**
 * A value with currency whose amount is fixed at construction while the timestamp and currency are
 * delegated to two other values on every call. Because the sources are read lazily, later changes
 * in them show through. A null source makes the matching getter throw NullPointerException.
 */
class CombinedValueWithCurrency implements ValueWithCurrencyITF {

	final StatusBarView owner;
	final Double value;
	final ValueWithCurrencyITF timeStampSource;
	final ValueWithCurrencyITF currencySource;

	CombinedValueWithCurrency(StatusBarView owner, Double value, ValueWithCurrencyITF timeStampSource,
			ValueWithCurrencyITF currencySource) {
		this.owner = owner;
		this.value = value;
		this.timeStampSource = timeStampSource;
		this.currencySource = currencySource;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public String getTimeStamp() {
		return timeStampSource.getTimeStamp();
	}

	@Override
	public Currency getCurrency() {
		return currencySource.getCurrency();
	}
}
