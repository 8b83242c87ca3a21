/*
 * A Swing action that counts as enabled only when the system property
 * risknav.debug.regressiontest.positionobserver equals "true". Its actionPerformed does nothing in
 * either case.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RegressionTestAction extends AbstractAction
{
    RegressionTestAction( String caption )
    {
        super( caption );
    }

    public boolean isEnabled()
    {
        return "true".equals( System.getProperty( "risknav.debug.regressiontest.positionobserver", "false" ) );
    }

    public void actionPerformed( ActionEvent e )
    {
        if( isEnabled() )
        {
            // no test is attached to this action
        }
    }
}
