package com.solvirix.riskNav.util;

import java.util.GregorianCalendar;

/**
 * Handles the selection of a date.
 *
 */
public interface DateChangeListener extends CalendarCallback
{
    /**
     * Called when a date is selected by the user.
     *
     * @param date the selected date
     */
    void onDateSelected(GregorianCalendar date);
}
