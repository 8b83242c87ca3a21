/*
 * Callback that receives the date selected in a calendar.
 */
package com.solvirix.riskNav.util;

import java.util.GregorianCalendar;

public interface CalendarCallback {

    void onDateSelected(GregorianCalendar date);
    
}
