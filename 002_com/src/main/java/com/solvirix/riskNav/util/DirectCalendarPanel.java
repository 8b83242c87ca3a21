/*
 * Forwards setDate and getComponent to a tools calendar panel obtained through the typed
 * interface. Unlike the reflective panel, it catches nothing, so an exception from the underlying
 * panel reaches the caller.
 */
package com.solvirix.riskNav.util;

import java.util.Date;

import javax.swing.JComponent;

import riskenv.ia.GuiToolsIf;

/**
 * Calendar panel that delegates directly to a {@link GuiToolsIf.CalendarPanelIf}.
 *
 */
final class DirectCalendarPanel implements CalendarPanel
{
    final GuiToolsIf.CalendarPanelIf panel;

    DirectCalendarPanel(GuiToolsIf.CalendarPanelIf panel)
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
