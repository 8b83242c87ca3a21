// Stand-in for the host's risk feed API: riskfeed.api.ValueWithCurrencyITF, an amount with its currency and time stamp.
package riskfeed.api;

import com.ib.jolt.ref.interest.Currency;

public interface ValueWithCurrencyITF {

	Double getValue();

	Currency getCurrency();

	String getTimeStamp();
}
