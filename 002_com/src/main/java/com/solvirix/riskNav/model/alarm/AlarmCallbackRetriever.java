/*
 * Turns an option portfolio alarm key into a callback. It looks up the named portfolio through the
 * Messages singleton, parses the serialized key against that portfolio's alarm model, and wraps
 * the alarm it finds with AlarmCallbacks. Null input, a missing portfolio, an unparsable key and
 * null pointer errors during the lookup are all rethrown as AlarmCallbackException, with the cause
 * attached.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.UserMessageException;

import java.text.ParseException;

import riskenv.risknav.AlarmCallbackException;
import riskenv.risknav.AlarmCallbackIf;
import riskenv.risknav.AlarmCallbackRetrieverITF;
import riskenv.risknav.OptionPortfolioAlarmKeyIf;

/**
 * An implementation of {@link AlarmCallbackRetrieverITF} that looks up
 * the alarm of an option portfolio alarm key in its portfolio.
 * 
 *
 */
public class AlarmCallbackRetriever implements AlarmCallbackRetrieverITF {


	public AlarmCallbackRetriever() {
	}

	@Override
	public AlarmCallbackIf retrieveSubmitterAlarmCallback(
			OptionPortfolioAlarmKeyIf alarmKey) throws AlarmCallbackException {
		// The key and both fields are checked first because each catch block below reads them to
		// build its message.
		if (alarmKey == null || alarmKey.alarmKeySerialized() == null || alarmKey.portfolioName() == null)
			throw new AlarmCallbackException("Problem with input",
					new IllegalArgumentException("Option Portfolio alarm key and its fields must not be null."));
		
		try {
			// A failed portfolio lookup arrives as UserMessageException and is handled in the
			// first catch.
			AlarmContext portfolio = Messages.getInstance().getPortfolio(alarmKey.portfolioName(), true).getAlarmModel();
			// The serialized key is parsed for the portfolio, under the default clearing when it
			// names no store.
			AlarmGroup alarm = portfolio.getAlarm
					(AlarmKey.create(alarmKey.alarmKeySerialized(), AlarmContext.KEY_NAME, portfolio.getPortfolioName()));
			
			
			// The callback is built from the alarm together with the context it was found in.
			return AlarmCallbacks.createAlarmCallback(alarm, portfolio);
		} catch (UserMessageException e) {
			throw new AlarmCallbackException("Couldn't retrieve the portfolio named " +
					alarmKey.portfolioName() + " while trying to retrieve an alam with key " +
					alarmKey.alarmKeySerialized(),e);
		} catch (ParseException e) {
			throw new AlarmCallbackException("Couldn't parse the alarm key from the string " +
					alarmKey.alarmKeySerialized() + " while trying it to retrieve from the portfolio " +
					alarmKey.portfolioName(),e);
		} catch (NullPointerException e) {
			// Nulls met along the lookup chain end up here, for example a portfolio without an
			// alarm model.
			throw new AlarmCallbackException("Something went wrong while retrieveing the alarm key " +
					alarmKey.alarmKeySerialized() + " from portfolio" + alarmKey.portfolioName(),e);
		}
	}
}
