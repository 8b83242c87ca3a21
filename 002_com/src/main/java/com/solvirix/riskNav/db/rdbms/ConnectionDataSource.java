/*
 * Adapts RiskDatabase.openConnection to the DataSource interface so code that expects a DataSource
 * can get connections; it keeps no logging or timeout settings.
 */
package com.solvirix.riskNav.db.rdbms;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * DataSource that obtains its connections from RiskDatabase.
 */
final class ConnectionDataSource implements DataSource {

    /**
     * setLoginTimeout stores nothing, so this is always 0 whatever was set.
     */
    @Override
    public int getLoginTimeout() throws SQLException {
        return 0;
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return null;
    }

    @Override
    public Logger getParentLogger() {
        return null;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
    }

    @Override
    public void setLogWriter(PrintWriter value) throws SQLException {
    }

    /**
     * The user name and password are ignored; the result is the same as from the no-argument form.
     */
    @Override
    public Connection getConnection(String userName, String pwd) throws SQLException {
        return getConnection();
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Each call asks RiskDatabase for a connection.
        return RiskDatabase.openConnection();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Only an exact DataSource.class argument yields true; this class or any other interface
        // yields false.
        return DataSource.class.equals(iface);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

}
