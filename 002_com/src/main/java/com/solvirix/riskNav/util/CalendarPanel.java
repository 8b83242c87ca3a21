package com.solvirix.riskNav.util;

import java.util.Date;

import javax.swing.JComponent;

/**
 * Wraps a calendar panel for the user to be able
 * to pick a date.
 */
public interface CalendarPanel
{
    /**
     * Sets the selected date to the given date.
     *
     * @param date the new date
     */
    void setDate(Date date);

    /**
     * Returns the component that represents the calendar.
     *
     * @return the component
     */
    JComponent getComponent();
}
