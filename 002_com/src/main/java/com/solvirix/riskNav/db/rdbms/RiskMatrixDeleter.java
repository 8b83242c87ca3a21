package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.UserMessageException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writer of the scenario-risk table: saves and deletes the scenario rows of the positions whose
 * records it tracks, on the scenario updater's thread.
 */
public class RiskMatrixDeleter extends RiskMatrixColumns {
    private PreparedStatement statement = null;
    private final Set<ComboPositionKey> records = ConcurrentHashMap.newKeySet();
    private final Set<String> contractIds = ConcurrentHashMap.newKeySet();
    private volatile boolean active = false;

    public RiskMatrixDeleter(ConnectionSource cs) {
        super(cs, TableNames.RiskMatrix);
    }

    public boolean delete(ComboPositionKey key) {
		boolean success = false;
        try {
		// The statement is prepared once on first use and then reused, tied to the connection it
		// was created on.
		statement = statement != null ? statement
				: session.getConnection().prepareStatement(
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

    /** While inactive, no row is written or deleted */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Creates the scenario-risk table the rows go to, with the trigger that fills a row's contract fields */
    public void start() {
        createTable(false);
        createContractHierarchyTrigger();
    }

    /** Stops writing and forgets the tracked records and contracts */
    public void stop() {
        active = false;
        reset();
    }

    /** Forgets the tracked records and contracts; writing goes on */
    public void reset() {
        records.clear();
        contractIds.clear();
    }

    public void saveEntry(ContractEntry entry) {
        if (active) insertPosition(entry);
    }

    /**
     * The resolve path's entry of a position whose rows the table does not hold yet (a new position, or one
     * whose scenario risk just arrived): writes its scenario row
     */
    public void deleteEntry(ContractEntry entry) {
        if (active) insertPosition(entry);
    }

    public void addRecord(ComboPositionKey key) {
        records.add(key);
    }

    /** Stops tracking the position and deletes its rows */
    public void removeRecord(ComboPositionKey key) {
        records.remove(key);
        if (active) deleteByContract(key);
    }

    /**
     * @param portfolio the session's name (the records' label)
     * @return true while the session shows the risk matrix or a report a scenario of it is applied to: its grid
     *         then reads this table (the cube switch, RiskCacheManager.setupConnection)
     */
    public boolean isTracked(String portfolio) {
        Portfolio session = null;
        try {
            session = Messages.getHost().findSession(portfolio, false);
        } catch (UserMessageException e) {
            // no such session
        }
        RiskNavContext context = session == null ? null : session.getContext();
        OlapModel model = context == null ? null : context.getOlapModel();
        return model != null && OlapModel.readsScenarioRisk(model.getReport());
    }

    public void addContractIds(Set<String> ids) {
        contractIds.addAll(ids);
    }

    public void removeContractIds(Set<String> ids) {
        contractIds.removeAll(ids);
    }
}
