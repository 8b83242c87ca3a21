/*
 * Builds a date-picking calendar panel from the GUI tools held by the application directory,
 * trying the typed path first and the reflective path second, and can place a panel in a dialog.
 * createCalendar returns null when there is no adapter, no tools, or both paths throw, so callers
 * must handle null. createCalendarDialog wraps a given panel in dialog content whose dialog hides
 * on close and repacks through the content's own dialog.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.DInsets;
import com.ib.jolt.util.log.LogWriter;

import java.awt.Container;

import javax.swing.JDialog;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.ia.GuiToolsIf;
import riskenv.ia.GuiToolsIf.CalendarPanelIf;

/**
 * Creates calendar panels, using the GUI tools directly or, failing that,
 * through reflection on the obfuscated calendar classes.
 */
public class CalendarFactory
{
    public static CalendarPanel createCalendar(DateChangeListener listener, Runnable onUpdate)
    {
        IaAdapterIf iaAdapter = Directory.getInstance().getIaAdapter();
        // The adapter may be absent, so the tools lookup is guarded and yields null instead of
        // throwing.
        GuiToolsIf gti = iaAdapter != null ? iaAdapter.getGuiTools() : null;

        if(gti == null)
            return null;

        try
        {
            // An exception from the typed path is logged, and control falls through to the
            // reflective attempt below.
            return DirectCalendarFactory.create(gti, listener, onUpdate);
        }
        catch (Exception ex)
        {
            LogWriter.Warn(CalendarFactory.class, "Creating obfuscated calendar!", ex);
        }

        try
        {
            return ReflectiveCalendarFactory.create(gti, listener, onUpdate);
        }
        catch (Exception ex)
        {
            LogWriter.Warn(CalendarFactory.class, ex);
        }

        // Reached only when both attempts threw, each failure having been logged.
        return null;
    }

    public static BasicDialog<ComboDialogContent> createCalendarDialog(Container parent, CalendarPanel calendarPanel)
    {
        ComboDialogContent content = new ComboDialogContent(calendarPanel);

        BasicDialog<ComboDialogContent> dialog = DialogFactory.createDialog(content, "GiveADate", null, null, null)
                            .onPack(d -> packDialog(content, d))
                            .build(JoltGuiTools.getWindowForComponent(parent));
        dialog.setLocationParent(parent);
        // With HIDE_ON_CLOSE the dialog and its calendar stay alive after closing and can be shown
        // again.
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        dialog.getContentWrapperPanel().getNgapBorder().setBorderRatios(DInsets.ofEmpty());
        return dialog;
    }

    private static void packDialog(ComboDialogContent content, Object d)
    {
        // Packs the dialog held by the content, sizing it to the calendar's preferred size.
        content.getDialog().pack();
    }

    public static CalendarPanel wrapCalendarPanel(CalendarPanelIf panel)
    {
        // Wraps a panel created elsewhere so it can be used wherever CalendarFactory results are,
        // without creating a new calendar.
        return new CalendarPanelAdapter(panel);
    }
}
