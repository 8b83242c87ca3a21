/*
 * Opens HSQLDB's Swing database manager on the in-memory database named risk, so its tables can be
 * browsed while the application runs.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.hsqldb.util.DatabaseManagerSwing;

final class DatabaseManagerAction extends AbstractAction {
    DatabaseManagerAction(final String label) {
        super(label);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The --noexit option stops the closing of the manager window from ending the whole JVM.
        DatabaseManagerSwing.main(new String[]{"--noexit", "--url", "jdbc:hsqldb:mem:risk",
                "--user", "sa", // use default hsqldb user
                "--password", "" // use default password
        });
    }
}
