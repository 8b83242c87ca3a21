/*
 * A Swing action that asks the risk feed to debug each subscription key of up to two weakly held
 * portfolios on a chosen channel character. Each key is printed to standard output before its
 * debug call.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

import riskenv.Directory;

import riskfeed.api.RiskFeedITF;

final class RiskFeedDebugAction extends AbstractAction
{
    final WeakReference primaryRef;
    final WeakReference secondaryRef;
    final char debugChannel;

    /**
     * The reference passed second is processed first. chnnl becomes the channel sent with every
     * debug request.
     */
    RiskFeedDebugAction( String string, WeakReference secondaryRef, WeakReference primaryRef, char chnnl )
    {
        super( string );
        this.primaryRef = secondaryRef;
        this.secondaryRef = primaryRef;
        this.debugChannel = chnnl;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public void actionPerformed( ActionEvent e )
    {
        Portfolio portfolio = null;
        if( null != (portfolio = (Portfolio)primaryRef.get()) )
            debugContracts( portfolio );
        if( null != (portfolio = (Portfolio)secondaryRef.get()) )
            debugContracts( portfolio );
    }

    /**
     * Gathers the subscription keys from RiskSubscriptionController for this portfolio and issues
     * one feed debug call per key.
     */
    private void debugContracts( Portfolio portfolio )
    {
        RiskFeedITF riskFeed = Directory.getInstance().getIaAdapter().getRiskFeed();
        for( String preferredRiskPack : RiskSubscriptionController.collectSubscriptionKeys( portfolio ) )
        {
            System.out.println( "> DEBUG [" + debugChannel + "] " + preferredRiskPack );
            riskFeed.debug( preferredRiskPack, debugChannel );
        }
    }
}
