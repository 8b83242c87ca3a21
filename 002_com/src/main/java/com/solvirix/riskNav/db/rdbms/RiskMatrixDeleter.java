package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RiskMatrixDeleter extends RiskMatrixColumns {
    private PreparedStatement statement = null;

    public RiskMatrixDeleter(ConnectionSource cs) {
        super(cs, TableNames.RiskMatrix);
    }

    public boolean delete(ComboPositionKey key) {
		boolean success = false;
        try {
		// The statement is prepared once on first use and then reused, tied to the connection it
		// was created on.
		statement = statement != null ? statement
				: connectionSource.getConnection().prepareStatement(
						"DELETE FROM " + tableName + 
						" WHERE conId = ? AND scenarioid != 0 AND pfId IN " +
						"(SELECT id FROM " + "Portfolio" +
						" WHERE portfolio = ? AND account = ? AND clearing = ? AND model = ?)");
        statement.setInt(1, key.getContractId().getConid());
        statement.setString(2, key.getLabel());
        statement.setString(3, key.getAccount());
        statement.setString(4, key.getClearingName2());
        statement.setString(5, key.getGroupName());
		// Returns true only if at least one row was deleted; a SQL error is logged and yields
		// false.
		success = statement.executeUpdate() > 0;
        } catch (SQLException e) {
            LogWriter.Error(this, e);
        }
		return success;
	}
}
