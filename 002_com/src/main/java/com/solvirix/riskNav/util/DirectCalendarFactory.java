/*
 * Creates a calendar panel through the typed getCalendarPanel call on the GUI tools, registering a
 * CalendarValueListener so date changes reach the DateChangeListener, and wraps the result in a
 * DirectCalendarPanel. Exceptions are not caught here but go to CalendarFactory, which then tries
 * the reflective path.
 */
package com.solvirix.riskNav.util;

import riskenv.ia.GuiToolsIf;
import riskenv.ia.GuiToolsIf.CalendarPanelIf;

/**
 * Creates the calendar panel through the {@link GuiToolsIf} interface directly.
 */
class DirectCalendarFactory
{
    private DirectCalendarFactory()
    {}

    private  static CalendarPanel createPanel(GuiToolsIf gti, DateChangeListener listener, Runnable onUpdate)
    {
        GuiToolsIf.CalendarValueChangedIf changeListener = new CalendarValueListener(listener);
        CalendarPanelIf panel = gti.getCalendarPanel(changeListener, onUpdate);

        return new DirectCalendarPanel(panel);
    }

    static CalendarPanel create(GuiToolsIf gti, DateChangeListener listener, Runnable onUpdate)
    {
        return createPanel(gti, listener, onUpdate);
    }
}
