/*
 * Forwards log4j events to the adapter held by the Directory singleton, as pipe-separated text.
 */
package com.solvirix.riskNav.driver;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

import riskenv.Directory;
import riskenv.IaAdapterIf;

public class RiskEnvLoggerAppender extends AppenderSkeleton {

	protected void append(LoggingEvent loggingEvent) {
		IaAdapterIf	ia = Directory.getInstance().getIaAdapter();
		// With no adapter set, the event is dropped without error.
		if (ia == null) {
			return;
		}
		// Produces text such as INFO|RN|ndc|message.
		ia.logMessage(loggingEvent.getLevel().toString() + "|RN|" + loggingEvent.getNDC() + "|" + loggingEvent.getRenderedMessage());
	}

	public void close() {
		// NOP
	}

	public boolean requiresLayout() {
		return true;
	}
}
