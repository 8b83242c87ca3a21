/*
 * A Swing action that starts a StressTest for the weakly held portfolio, after printing the
 * portfolio's name to standard output. It does nothing if the portfolio has been collected.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.riskpstp.StressTest;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

final class StressTestAction extends AbstractAction
{
    final WeakReference portfolioRef;

    StressTestAction( WeakReference secondaryRef )
    {
        super();
        portfolioRef = secondaryRef;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public void actionPerformed( ActionEvent e )
    {
        Portfolio portfolio = (Portfolio)this.portfolioRef.get();

        if( portfolio == null ) { return; }

        System.out.println( ">>>>>> STRESS TEST FOR " + portfolio.getName() );

        // Casts the portfolio's context to RiskNavFrame. A context of any other type throws
        // ClassCastException here.
        new StressTest( (RiskNavFrame)portfolio.getRiskNavContext() );
    }
}
