/*
 * Forwards each value-changed callback from the tools calendar to the DateChangeListener, passing
 * the date through unchanged; DirectCalendarFactory registers it on the typed path.
 */
package com.solvirix.riskNav.util;

import java.util.GregorianCalendar;

import riskenv.ia.GuiToolsIf.CalendarValueChangedIf;

/**
 * Handles the value changed event
 * when it occurs.
 *
 */
final class CalendarValueListener implements CalendarValueChangedIf
{
    final DateChangeListener listener;

    CalendarValueListener(DateChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void valueChanged(GregorianCalendar date)
    {
        listener.onDateSelected(date);
    }
}
