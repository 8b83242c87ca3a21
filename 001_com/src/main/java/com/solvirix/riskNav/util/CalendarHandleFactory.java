/*
 * Builds a CalendarPanel in three steps: it wraps the date callback in a CalendarValueListener,
 * asks the GUI tools for a panel with that listener and the invalidate runnable, and wraps the
 * result in a CalendarPanelHandle.
 */
package com.solvirix.riskNav.util;

import riskenv.ia.GuiToolsIf;
import riskenv.ia.GuiToolsIf.CalendarPanelIf;
import riskenv.ia.GuiToolsIf.CalendarValueChangedIf;

/** Creates calendar panels through the GUI tools. */
class CalendarHandleFactory {

	private CalendarHandleFactory() { /* NOP */ }

	private static
	CalendarPanel buildCalendarPanel( final GuiToolsIf gf,final CalendarCallback handleDateDelegate, final Runnable invalidatePanelDelegate) {
		// Dates chosen in the panel reach handleDateDelegate.onDateSelected through this listener.
		CalendarValueChangedIf cc = new CalendarValueListener( handleDateDelegate);
		CalendarPanelIf cp = gf.getCalendarPanel( cc, invalidatePanelDelegate);
		return new CalendarPanelHandle( cp);
	}

	static
	CalendarPanel createCalendarHandle( GuiToolsIf gf, CalendarCallback handleDateCallback, Runnable invalidatePanelCallback){
		return buildCalendarPanel( gf, handleDateCallback, invalidatePanelCallback);
	}

}
