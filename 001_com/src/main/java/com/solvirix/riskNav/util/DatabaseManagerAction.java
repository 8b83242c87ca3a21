/*
 * A Swing action that opens the HSQLDB DatabaseManager window on the in-memory database named
 * risk, logged in as user sa. The --noexit option keeps closing that window from ending the JVM.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.hsqldb.util.DatabaseManager;

final class DatabaseManagerAction extends AbstractAction
{
    DatabaseManagerAction( String string )
    {
        super( string );
    }

    public boolean isEnabled()
    {
        return true;
    }

    public void actionPerformed( ActionEvent e )
    {
        DatabaseManager.main( new String[] {"--noexit", "--url", "jdbc:hsqldb:mem:risk", "--user", "sa", "--password", ""} );
    }
}
