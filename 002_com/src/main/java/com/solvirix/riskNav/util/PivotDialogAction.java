/*
 * Shows a dialog holding the portfolio's OLAP pivot table, building the dialog on first use and
 * reusing it afterwards. getDialog walks from the weakly held portfolio to its RiskNavContext and
 * OlapModel. If any link is missing, actionPerformed logs an error instead of showing anything.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JPanel;

final class PivotDialogAction extends AbstractAction {
    /**
     * Stays null until a build succeeds, so a failed attempt is retried on the next invocation.
     * Once set, the dialog is kept even if the portfolio is later collected.
     */
    private JDialog dialog = null;
    final WeakReference portfolioRef;

    PivotDialogAction(final String label, final WeakReference portfolioRef) {
        super(label);
        this.portfolioRef = portfolioRef;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        JDialog pivotDialog = getDialog();
        if (pivotDialog != null)
            pivotDialog.setVisible(true);
        else
            LogWriter.Error(DebugShortcuts.class, "Missing MDX query dialog!");
    }

    private JDialog getDialog() {
        if (dialog == null) {
            final Portfolio portfolio = (Portfolio) portfolioRef.get();
            final RiskNavContext context = (portfolio == null) ? null : portfolio.getRiskNavContext();
            final OlapModel olapModel = (context == null) ? null : context.getOlapModel();
            if (olapModel != null) {
                final JPanel panel = new JPanel();
                panel.setLayout(new BorderLayout());
                final PivotTable pivotTable = olapModel.getPivotTable();
                // Returning here leaves dialog null. The panel built above is discarded.
                if (pivotTable == null) {
                    return null;
                }
                // The pivot table's control panel goes at the top, and that control panel's own
                // result component fills the remaining space.
                panel.add(pivotTable.getControlPanel().getResultComponent(), BorderLayout.CENTER);
                panel.add(pivotTable.getControlPanel(), BorderLayout.NORTH);
                dialog = new JDialog();
                dialog.setTitle("Advanced pivot table...");
                dialog.setPreferredSize(new Dimension(1280, 960));
                dialog.setContentPane(panel);
                dialog.setAlwaysOnTop(true);
                // pack sizes the dialog from the 1280x960 preferred size, and a null argument to
                // setLocationRelativeTo centers it on the screen.
                dialog.pack();
                dialog.setLocationRelativeTo(null);
            }
        }
        return dialog;
    }
}
