/*
 * Builds calendar components from the adapter's GUI tools and places them in dialogs.
 * createCalendar tries the handle factory first and falls back to the panel factory, logging each
 * failure. It returns null when there is no adapter, the adapter has no GUI tools, or both
 * factories throw, so callers must check for null before passing the panel to
 * createCalendarDialog.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.util.log.LogWriter;

import java.awt.Container;

import javax.swing.JDialog;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.ia.GuiToolsIf;
import riskenv.ia.GuiToolsIf.CalendarPanelIf;

public class CalendarFactory {
    public static CalendarPanel createCalendar(CalendarCallback callback, Runnable onSelectionCallback) {
        GuiToolsIf guiToolsIf;
        IaAdapterIf adapter = Directory.getInstance().getIaAdapter();
        // A missing adapter and an adapter without GUI tools both end in the null return below.
        if (adapter == null) {
            guiToolsIf = null;
        } else {
            guiToolsIf = adapter.getGuiTools();
        }
        if (guiToolsIf == null) {
            return null;
        }

        try {
            return CalendarHandleFactory.createCalendarHandle(guiToolsIf, callback, onSelectionCallback);
        } catch (Exception e) {
            LogWriter.Warn(CalendarFactory.class, (Object) "Creating obfuscated calendar!", (Object) e);
        }

        // Reached only when the handle factory threw; a failure here is logged and gives null.
        try {
            return CalendarPanelFactory.createCalendarPanel(guiToolsIf, callback, onSelectionCallback);
        } catch (Exception ex) {
            LogWriter.Warn(CalendarFactory.class, ex);
        }

        return null;
    }

    public static BasicDialog<ComboDialogContent> createCalendarDialog(Container parent, CalendarPanel calendarPanel) {
        ComboDialogContent content = new ComboDialogContent(calendarPanel);

        BasicDialog<ComboDialogContent> dialog = DialogFactory.createDialog(content, "GiveADate", null, null, null)
                            .onPack(d -> content.getDialog().pack())
                            .build(JoltGuiTools.getWindowForComponent(parent));
        dialog.setLocationParent(parent);
        // Hiding rather than disposing lets the same dialog be shown again.
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        return dialog;
    }

    public static CalendarPanel wrapCalendarPanel(CalendarPanelIf panel) {
        return new CalendarPanelAdapter(panel);
    }
}
