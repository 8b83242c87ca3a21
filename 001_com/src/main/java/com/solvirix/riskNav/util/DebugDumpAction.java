/*
 * A Swing action that writes a diagnostic dump of one weakly held portfolio to the log. It covers
 * the name, base currency, summary, the data source of every tab category with any OSA entries,
 * and the current view. It then runs four other debug actions, looked up in the shared ActionMap
 * by key, in a fixed order. Each runs inside its own try block, so one failing or unregistered
 * action does not stop the others. It finishes by calling the GUI tools' reportProblem.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.model.OsaType;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;

import riskenv.Directory;

final class DebugDumpAction extends AbstractAction
{
    final ActionMap actionMap;
    final WeakReference portfolioRef;

    DebugDumpAction( WeakReference secondaryRef, ActionMap actionMap )
    {
        super();
        this.portfolioRef = secondaryRef;
        this.actionMap = actionMap;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public void actionPerformed( ActionEvent e )
    {
        try
        {
            // If the portfolio has been collected, only the portfolio section is skipped. The
            // chained actions below still run.
            Portfolio portfolio = (Portfolio)portfolioRef.get();
            if( null != portfolio )
            {
                LogWriter.Info( DebugShortcuts.class, "=============PORTFOLIO DUMP====================" );
                LogWriter.Info( DebugShortcuts.class, "=" + portfolio.getName() + " = " );
                LogWriter.Info( DebugShortcuts.class, "===============================================" );
                LogWriter.Info( DebugShortcuts.class, portfolio.getBaseCurrency() );
                LogWriter.Info( DebugShortcuts.class, portfolio.getSummary() );
                // Logs every category name, even one with no data source, so the dump always lists
                // the full set of tabs.
                for( RiskNavConstants.TabCategory category : RiskNavConstants.TabCategory.values() )
                {
                    TabDataSource source = portfolio.getDataSources().getDataSource( category );
                    LogWriter.Info( DebugShortcuts.class, " . " + category );
                    if( source != null )
                    {
                        LogWriter.Info( DebugShortcuts.class, "\t" + source.toString() );
                        // Only OsaPortfolio sources carry OSA entries. For these, each OsaType
                        // that has a non-null entry is logged.
                        if( source instanceof OsaPortfolio )
                        {
                            OsaPortfolio portfolio2 = (OsaPortfolio)source;
                            for( OsaType osaType : OsaType.values() )
                            {
                                if( portfolio2.getOsa( osaType ) != null )
                                    LogWriter.Info( DebugShortcuts.class, "\t\t" + portfolio2.getOsa( osaType ) );
                            }
                        }
                    }
                }
                RiskNavContext context = portfolio.getRiskNavContext();
                if( context != null )
                    LogWriter.Info( DebugShortcuts.class, "VIEW: " + context.getTabModel().getName() + " | "
                            + context.getTabModel().getView().toString() );
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        LogWriter.Info( DebugShortcuts.class, "=============================================== DEBUG_CONVERSION_DUMP" );
        try
        {
            // Runs with the same event. If the key is not registered, ActionMap.get returns null,
            // and the resulting exception is caught and logged below.
            actionMap.get( "DEBUG_CONVERSION_DUMP" ).actionPerformed( e );
        }
        catch( Exception ex )
        {
            LogWriter.Error( DebugShortcuts.class, ex );
        }

        LogWriter.Info( DebugShortcuts.class, "=============================================== DEBUG_CONTRACT_STORE_MISSINGTPS" );
        try
        {
            actionMap.get( "DEBUG_CONTRACT_STORE_MISSINGTPS" ).actionPerformed( e );
        }
        catch( Exception ex )
        {
            LogWriter.Error( DebugShortcuts.class, ex );
        }

        LogWriter.Info( DebugShortcuts.class, "=============================================== DEBUG_TPSAGG_DUMP" );
        try
        {
            actionMap.get( "DEBUG_TPSAGG_DUMP" ).actionPerformed( e );
        }
        catch( Exception ex )
        {
            LogWriter.Error( DebugShortcuts.class, ex );
        }

        LogWriter.Info( DebugShortcuts.class, "=============================================== DEBUG_CONTRACT_STORE" );
        try
        {
            // The key looked up here differs from the banner text above. The ActionMap must hold
            // an action under this key.
            actionMap.get( "CONTRACT_STORE_DEBUG" ).actionPerformed( e );
        }
        catch( Exception ex )
        {
            LogWriter.Error( DebugShortcuts.class, ex );
        }

        Directory.getInstance().getIaAdapter().getGuiTools().reportProblem();
    }
}
