package com.solvirix.riskNav.util;

import java.util.GregorianCalendar;

import riskenv.ia.GuiToolsIf.CalendarValueChangedIf;

/** A listener which delegates the handling of a new value to a callback. */
final
class CalendarValueListener implements CalendarValueChangedIf {
	final CalendarCallback handler;

	/** Construction. */
	CalendarValueListener( CalendarCallback h) {
		handler = h;
	}

	/**
	 * Every value change goes straight to the handler; a null handler fails here, not at
	 * construction.
	 */
	public void valueChanged( GregorianCalendar cal) {
		handler.onDateSelected( cal);
	}

}
