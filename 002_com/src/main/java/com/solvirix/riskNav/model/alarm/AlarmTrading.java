package com.solvirix.riskNav.model.alarm;

class AlarmTrading
{
	/** State of an option portfolio with respect to its alarms. */
	enum OptionPortfolioAlarmState
	{
		/**
		 * An option portfolio is either without fired alarms or has fired and posted them.
		 */
		NORMAL,
		FIRED_AND_POSTED
	}
}
