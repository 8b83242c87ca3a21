package com.solvirix.riskNav.db.rdbms;

import java.sql.Connection;

/**
 * Supplies a JDBC {@link Connection} and the associated
 * {@link ComboKeyLookup}.
 */
public interface ConnectionSource
{
	/**
	 * Each call returns the source's current JDBC connection.
	 */
	public Connection getConnection();
	
	/**
	 * Returns the lookup tied to this source.
	 */
	public ComboKeyLookup getPooledResource();
}
