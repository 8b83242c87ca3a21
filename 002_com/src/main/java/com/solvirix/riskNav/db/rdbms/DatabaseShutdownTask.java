/*
 * Sends the SQL SHUTDOWN statement on the owner's connection, then counts down a latch so a
 * waiting caller can continue.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;

/** Shuts down the database. */
class DatabaseShutdownTask implements Runnable {
    final CountDownLatch done;
    final RiskUpdater owner;

    DatabaseShutdownTask(RiskUpdater t, CountDownLatch d) {
        owner = t;
        done = d;
    }

    @Override
    public void run() {
		Statement statement = null;
        try {
			statement = owner.getConnection().createStatement();
			statement.execute("SHUTDOWN");
        } catch (SQLException e) {
            LogWriter.Warn(owner, e);
        } finally {
            // The countdown sits in finally so a failing statement cannot leave a waiter blocked;
            // it happens before the statement is closed.
            done.countDown();
            if (statement != null)
                try {
                    statement.close();
                } catch (SQLException e) {
                    LogWriter.Warn(this, e);
                }
        }
    }
}
