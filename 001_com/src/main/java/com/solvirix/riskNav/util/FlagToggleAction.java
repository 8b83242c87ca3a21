/*
 * A Swing action that always calls setEnabled(false) on the shared settings. It never turns them
 * back on.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class FlagToggleAction extends AbstractAction
{
    FlagToggleAction( String string )
    {
        super( string );
    }

    public boolean isEnabled()
    {
        return true;
    }

    public void actionPerformed( ActionEvent e )
    {
        Messages.getSettings().setEnabled( false );
    }
}
