/*
 * Adapts an existing tools calendar panel to CalendarPanel, forwarding setDate and getComponent to
 * it unchanged; CalendarFactory.wrapCalendarPanel returns it.
 */
package com.solvirix.riskNav.util;

import java.util.Date;

import javax.swing.JComponent;

import riskenv.ia.GuiToolsIf.CalendarPanelIf;

final class CalendarPanelAdapter implements CalendarPanel
{
    final CalendarPanelIf panel;

    CalendarPanelAdapter(CalendarPanelIf panel)
    {
        this.panel = panel;
    }

    @Override
    public void setDate(Date date)
    {
        panel.setDate(date);
    }

    @Override
    public JComponent getComponent()
    {
        return panel.getComponent();
    }
}
