/*
 * Adapter that exposes RiskDatabase.openConnection as a JDBC DataSource, so code expecting a
 * DataSource gets its connections there; the remaining members return fixed values.
 */
package com.solvirix.riskNav.db.rdbms;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * DataSource over RiskDatabase.openConnection(); credentials, timeouts and log writers are ignored.
 */
final class ConnectionDataSource implements DataSource
{
	public void setLoginTimeout(int seconds) throws SQLException {}

	public void setLogWriter(PrintWriter out) throws SQLException {}

	/**
	 * Under the DataSource contract, zero means the default system timeout or no timeout, and
	 * setLoginTimeout never changes it.
	 */
	public int getLoginTimeout() throws SQLException
	{
		return 0;
	}

	public PrintWriter getLogWriter() throws SQLException
	{
		return null;
	}

	public Connection getConnection(String username, String password) throws SQLException
	{
		return getConnection();
	}

	/**
	 * The credential overload delegates here, so every connection comes from
	 * RiskDatabase.openConnection, and closing it is the caller's job.
	 */
	public Connection getConnection() throws SQLException
	{
		return RiskDatabase.openConnection();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return DataSource.class.equals(iface);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return null;
	}

   @Override
   public Logger getParentLogger()
   {
      // Returning null leaves this source with no parent java.util.logging logger.
      return null;
   }
}
