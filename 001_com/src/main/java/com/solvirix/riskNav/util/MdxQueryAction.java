/*
 * A Swing action that shows a dialog holding the pivot table of the weakly held portfolio's OLAP
 * model. The dialog is built on first use and then reused. If the portfolio, its context, the OLAP
 * model or the pivot table is missing, no dialog is built and an error is logged. A later
 * invocation tries again.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.LogWriter;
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

final class MdxQueryAction extends AbstractAction
{
    final WeakReference portfolioRef;
    /**
     * Stays null until a build succeeds. Once built, it is kept even if the portfolio is later
     * collected.
     */
    private JDialog dialog = null;

    MdxQueryAction( String caption, WeakReference secondaryRef )
    {
        super( caption );
        portfolioRef = secondaryRef;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public void actionPerformed( ActionEvent e )
    {
        JDialog j = getOrCreateDialog();
        if( j == null )
            LogWriter.Error( DebugShortcuts.class, "Missing MDX query dialog!" );
        else
            j.setVisible( true );
    }

    /**
     * Walks portfolio, then context, then OLAP model, treating a null at any step as "not
     * available". It returns null rather than throwing.
     */
    private JDialog getOrCreateDialog()
    {
        if( dialog == null )
        {
            Portfolio portfolio = (Portfolio)portfolioRef.get();
            RiskNavContext riskNavContext = portfolio == null ? null : portfolio.getRiskNavContext();
            OlapModel olapModel = riskNavContext == null ? null : riskNavContext.getOlapModel();
            if( olapModel != null )
            {
                JPanel panel = new JPanel();
                panel.setLayout( new BorderLayout() );

                PivotTable pivotTable = olapModel.getPivotTable();
                if( pivotTable != null )
                {
                    // The pivot view's component fills the centre and the view itself sits along
                    // the top. The dialog is 640x480, stays above other windows and is centred on
                    // the screen.
                    panel.add( pivotTable.getView().getComponent(), BorderLayout.CENTER );
                    panel.add( pivotTable.getView(), BorderLayout.NORTH );
                    dialog = new JDialog();
                    dialog.setTitle( "Advanced pivot table..." );
                    dialog.setPreferredSize( new Dimension( 640, 480 ) );
                    dialog.setContentPane( panel );
                    dialog.setAlwaysOnTop( true );
                    dialog.pack();
                    dialog.setLocationRelativeTo( null );
                }
            }
        }
        return dialog;
    }
}
