package com.solvirix.riskNav.db.rdbms;

import java.sql.Connection;

/**
 * Supplies both the database connection and the contract source.
 */
public interface ConnectionProvider
{
    /** @return a connection to the DB */
    Connection getConnection();
    
    
    /** @return the contract source */
    AccountIdResolver getContractSource();
    
    
}
