// Stand-in for the host's risk feed API (reference implementation): riskfeed.refimpl.ValueWithCurrency.
package riskfeed.refimpl;

import com.ib.jolt.ref.interest.Currency;

import riskfeed.api.ValueWithCurrencyITF;

public class ValueWithCurrency implements ValueWithCurrencyITF {

	private final Double value;
	private final Currency currency;
	private final String timeStamp;

	public ValueWithCurrency(Double value, Currency currency, String timeStamp) {
		this.value = value;
		this.currency = currency;
		this.timeStamp = timeStamp;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public Currency getCurrency() {
		return currency;
	}

	@Override
	public String getTimeStamp() {
		return timeStamp;
	}
}
