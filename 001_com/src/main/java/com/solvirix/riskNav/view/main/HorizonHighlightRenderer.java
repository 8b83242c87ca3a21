package com.solvirix.riskNav.view.main;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.risknav.var.VarRequestParams;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
     * Highlight pending horizon changes by changing the text color
     */
    class HorizonHighlightRenderer extends JLabelListCellRenderer<Integer, DefaultListCellRenderer> {

        final OnDemandVarPanel owner;

        HorizonHighlightRenderer(OnDemandVarPanel owner, DefaultListCellRenderer listCellRenderer) {
            super(listCellRenderer);
            this.owner = owner;
        }

        /**
         * The base renderer is called first so the delegate holds normal colours, and only a
         * mismatch turns it red.
         */
        public Component getListCellRendererComponent(JList<? extends Integer> list, Integer jb, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, jb, index, isSelected, cellHasFocus);

            VarRequestParams trp = OnDemandVarPanel.requestParamsOf(owner);
            // A mismatch means a report exists whose horizon differs from the current selection.
            // With no report, nothing is highlighted.
            if (trp != null && !Objects.equals(trp.getHorizon(), OnDemandVarPanel.horizonComboOf(owner).getSelectedItem())) {
                /*
                 * The horizon in varParams does not match the current selection in the combo box.
                 */
                getDelegateComponent().setForeground(Color.red); // Indicate that the report data is rendered obsolete.
            }
            return getDelegateComponent();
        }
    }
