/*
 * A Swing action that prints the currency conversion tables of up to two portfolios to standard
 * output. Each portfolio is held through a WeakReference, and one that has already been collected
 * is skipped. For every portfolio it reaches, it prints the portfolio's own conversion map, then
 * visits the OSA portfolio observers with a ConversionDumpListener.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Map;

import javax.swing.AbstractAction;

final class CurrencyDumpAction extends AbstractAction
{
    final WeakReference primaryRef;
    final WeakReference secondaryRef;

    /**
     * The reference passed second is stored in primaryRef and dumped first. The one passed third
     * is dumped second.
     */
    CurrencyDumpAction( String string, WeakReference secondary, WeakReference primary )
    {
        super( string );
        primaryRef = secondary;
        secondaryRef = primary;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public void actionPerformed( ActionEvent arg0 )
    {
        Portfolio portfolio = null;
        if( null != (portfolio = (Portfolio)primaryRef.get()) )
            dumpPortfolio( portfolio );
        if( null != (portfolio = (Portfolio)secondaryRef.get()) )
            dumpPortfolio( portfolio );
    }

    public void dumpPortfolio( Portfolio portfolio )
    {
        dumpCurrencyConversions( portfolio );
        OsaType.visitAllOsaPortfolioObserver( portfolio, new ConversionDumpListener( this )::accept );
    }

    /**
     * Prints a header with the name and base currency, then one tab-separated line per currency
     * with its rate formatted by the shared number format. A null map prints a notice instead.
     */
    public void dumpCurrencyConversions( Portfolio portfolio )
    {
        System.out.println( "> -----[ CURRENCY DUMP | " + portfolio.getName() + " | Base: " + portfolio.getBaseCurrency() + "]-----" );
        Map<String, Double> map = portfolio.getConversions();
        if( null != map )
        {
            NumberFormat nf = Messages.getFormats().getNumberInstanceOfNumberFormat();
            for( Map.Entry<String, Double> entry : map.entrySet() )
            {
                System.out.println( "> \t " + entry.getKey() + '\t' + nf.format( entry.getValue() ) );
            }
        }
        else
        {
            System.out.println( "> Missing conversions! " );
        }
    }
}
