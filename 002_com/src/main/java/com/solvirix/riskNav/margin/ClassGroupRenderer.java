package com.solvirix.riskNav.margin;

import com.ib.risknav.odm.briefmargin.ClassGroup;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Renders one class group as {@code "EXCHANGE: label"} in the list, rendered as just {@code "label"} when no exchange is provided, or blank for a {@code null} entry. */
class ClassGroupRenderer implements ListCellRenderer<ClassGroup>
{
    ClassGroupRenderer(final MarginView2 argView)
    {
        panel = argView;
        delegate = new DefaultListCellRenderer();
    }

    @Override
    public Component getListCellRendererComponent(final JList<? extends ClassGroup> argList, final ClassGroup clsGrp,
        final int idx, final boolean isSelected, final boolean cellHasFocus)
    {
        String lbl = null;
        final String probed = ScenarioKey.getKey();
        final ClassGroup work = clsGrp;
        // A null entry renders blank whatever the key.
        if(work == null)
                return delegate.getListCellRendererComponent(argList, lbl, idx, isSelected, cellHasFocus);

        final String code = work.getExchange();

        // With a null key the cell shows the same text as with a key.
        if(probed != null)
        {
            if(code != null)
                lbl = clsGrp.getExchange() + ": " + clsGrp.getLabel();
            else
                lbl = clsGrp.getLabel();
        }
        else
            lbl = code != null ? code + ": " + clsGrp.getLabel() : clsGrp.getLabel();

        // The string label replaces the ClassGroup as the value handed to the default renderer,
        // which supplies colours and focus handling.
        return delegate.getListCellRendererComponent(argList, lbl, idx, isSelected, cellHasFocus);
    }

   /** Backing swing renderer used for cell rendering. */
   final DefaultListCellRenderer delegate;

   /** Owning view. */
   final MarginView2 panel;
}
