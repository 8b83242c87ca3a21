/*
 * Turns a submitter's option portfolio alarm key into a callback. It checks the key, loads the
 * named portfolio through the lookup agent, parses the serialized key against that portfolio's
 * alarm context, then fetches the alarm and wraps it with the context. Lookup failures, parse
 * failures and any NullPointerException along that chain are rethrown as AlarmCallbackException,
 * with the portfolio name and key text in the message.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.LookupAgent;

import java.text.ParseException;

import riskenv.risknav.AlarmCallbackException;
import riskenv.risknav.AlarmCallbackIf;
import riskenv.risknav.AlarmCallbackRetrieverITF;
import riskenv.risknav.OptionPortfolioAlarmKeyIf;

/**
 * Looks up the alarm callbacks used by the order submitter.
 */
public class AlarmCallbackRetriever implements AlarmCallbackRetrieverITF
{

  @Override
  public AlarmCallbackIf retrieveSubmitterAlarmCallback(OptionPortfolioAlarmKeyIf opaki) throws AlarmCallbackException
  {
    // The key and all of its fields are required.
    if (opaki == null || opaki.alarmKeySerialized() == null || opaki.portfolioName() == null) throw new AlarmCallbackException("Problem with input", new IllegalArgumentException("Option Portfolio alarm key and its fields must not be null."));
    try
    {
      // Look up the alarm context of the named portfolio.
      AlarmContext alarmContext = LookupAgent.getInstance().getPortfolio(opaki.portfolioName(), true).getAlarmContext();
      // Parsing needs the context's key scope and options, so the portfolio must be resolved
      // before the key can be read.
      AlarmKey alarmKey = AlarmKey.parse(opaki.alarmKeySerialized(), alarmContext.getKeyScope(), alarmContext.getKeyOptions());
      Alarm foundAlarm = alarmContext.getAlarm(alarmKey);
      AlarmCallbackIf alarmCallback = FocusHandler.createCallback(foundAlarm, alarmContext);
      return alarmCallback;
    }
    catch (UserMessageException e)
    {
      // The message names both the portfolio and the key so the caller can tell which lookup
      // failed.
      throw new AlarmCallbackException("Couldn't retrieve the portfolio named " + opaki.portfolioName() + " while trying to retrieve an alam with key " + opaki.alarmKeySerialized(), e);
    }
    catch (ParseException pe)
    {
      throw new AlarmCallbackException("Couldn't parse the alarm key from the string " + opaki.alarmKeySerialized() + " while trying it to retrieve from the portfolio " + opaki.portfolioName(), pe);
    }
    catch (NullPointerException npe)
    {
      // A NullPointerException from a null result anywhere in the lookup, parse or callback steps
      // is wrapped here like the other failures.
      throw new AlarmCallbackException("Something went wrong while retrieveing the alarm key " + opaki.alarmKeySerialized() + " from portfolio" + opaki.portfolioName(), npe);
    }
  }
}
