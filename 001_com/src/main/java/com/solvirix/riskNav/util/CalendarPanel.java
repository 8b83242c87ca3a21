package com.solvirix.riskNav.util;

import java.util.Date;

import javax.swing.JComponent;

/**
 * A calendar view that can be set to a date and placed in a Swing layout.
 */
public interface CalendarPanel {
    /** Set the date for the calendar. */
    void setDate(Date date);

    /** Get the actual component. */
    JComponent getComponent();
}
