/*
 * Stores contract rows in one configurable contract table and removes them once no row of the
 * matching risk table refers to them. The constructor takes both table names from a
 * RDBMS.RegularTableNames value. createTable rebuilds the table and its four indexes.
 * prepareStatements compiles the shared statements that insert, exists, deleteOrphan, deleteStale
 * and deleteAll reuse, so it must run before any of them, while insertCash prepares its own
 * statement on first use. Subclasses widen the table through extraColumns, extraPlaceholders and
 * bindExtra, which feed the CREATE, the INSERT template and the bind step in step with each other.
 * SQL errors are caught and mostly logged rather than rethrown.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Access layer for the Contract table
 */
public class ContractTable {

    /**
     * Contract table names for each RegularTableNames kind, resolved once when the class is
     * loaded.
     */
    public static final String equityTable               = RDBMS.RegularTableNames.Equity.getContractTable();
    public static final String forexTable                = RDBMS.RegularTableNames.Forex.getContractTable();
    public static final String commodityTable            = RDBMS.RegularTableNames.Commodity.getContractTable();
    public static final String moneyMarketTable          = RDBMS.RegularTableNames.MoneyMarket.getContractTable();
    public static final String structuredProductsTable   = RDBMS.RegularTableNames.StructuredProducts.getContractTable();
    public static final String volatilityProductsTable   = RDBMS.RegularTableNames.VolatilityProducts.getContractTable();

    /**
     * Source of the connection behind every statement here; getConnection below passes it on to
     * subclasses.
     */
    private RiskDatabase                   connectionProvider = null;

    /**
     * Name of the table this instance reads and writes, fixed at construction.
     */
    private final String                contractTable;

    /**
     * Risk table whose CONID, UNDERID, FUTUNDERID and PRIMID columns decide whether a contract row
     * is still referenced.
     */
    private final String                riskTable;

    /**
     * These stay null until prepareStatements runs, except cashInsertStatement, which insertCash
     * prepares on first use; a method using a null one throws NullPointerException, which the
     * SQLException handlers do not catch.
     */
    private PreparedStatement           insertStatement = null;
    private PreparedStatement           selectUnderIdStatement = null;
    private PreparedStatement           deleteOrphanStatement = null;
    private PreparedStatement           deleteStaleStatement = null;
    private PreparedStatement           cashInsertStatement = null;
    private PreparedStatement           deleteAllStatement = null;


    public ContractTable(
        RiskDatabase connectionProvider, RDBMS.RegularTableNames tableNames)
    {
        this.connectionProvider = connectionProvider;

        contractTable =
            tableNames.getContractTable();

        riskTable = tableNames.getRiskTable();
    }


    /** Create the contractTable table in the db */
    public void createTable()
    {
        // Dropping first with IF EXISTS lets createTable rebuild a table that is already there,
        // and still work when it is missing.
        String dropTable =
            "DROP TABLE IF EXISTS " + contractTable;

        // Suffix for every index name, mixing this object's hash with the current time so that
        // names are likely to differ from those of an earlier recreation.
        long id =
            Math.abs(this.hashCode() * System.currentTimeMillis());

        // Fourteen fixed columns, in the order insert binds them; the columns from extraColumns
        // come after currency.
        String createTable =
            "CREATE TABLE "
            + contractTable
            + " ("
            + "conId INTEGER not null PRIMARY KEY, "
            + "underId INTEGER, "
            + "futUnderId INTEGER, "
            + "futExpiry VARCHAR(12), "
            + "symbol VARCHAR(255), "
            + "description VARCHAR(5000), "
            + "assetType VARCHAR(255), "
            + "expiry VARCHAR(10), "
            + "strike DOUBLE, "
            + "derivright CHAR, "
            + "ex_style VARCHAR(45), "
            + "assetOrder BIGINT, "
            + "primId INTEGER, "
            + "currency VARCHAR(45)"
            + DbUtils.extraClause(extraColumns())
            + ")";

        // Each index name joins a fixed prefix, the table name and the suffix; for table T and
        // suffix 42 this gives contractConIdT42.
        String createContractIndex =
            "CREATE INDEX contractConId"
            + contractTable
            + id
            + " ON "
            + contractTable
            + "(conId)";

        String createUnderConIndex =
            "CREATE INDEX underConId"
            + contractTable
            + id
            + " ON "
            + contractTable
            + "(underId)";

        String createPrimUnderIndex =
            "CREATE INDEX primUnderId"
            + contractTable
            + id
            + " ON "
            + contractTable
            + "(primId)";

        String createFutUnderIndex =
            "CREATE INDEX futUnderConId"
            + contractTable
            + id
            + " ON "
            + contractTable
            + "(futUnderId)";

        // The drop, the create and the four index statements are passed in that order, so the
        // table exists before the indexes that need it.
        DbUtils.recreateTable(
            this,
            connectionProvider,
            contractTable,
            dropTable,
            createTable,
            createContractIndex,
            createUnderConIndex,
            createPrimUnderIndex,
            createFutUnderIndex);
    }


    /** Prepare SQL for the table */
    public void prepareStatements()
    {
        // No column list is given, so the fourteen placeholders match the fourteen fixed columns
        // by position; extraPlaceholders must add one placeholder for each column that
        // extraColumns adds.
        String insertInto =
            "INSERT INTO "
            + contractTable
            + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
            + DbUtils.extraClause(extraPlaceholders())
            + ")";

        // Any returned row means the conId is present; exists never reads the underId value
        // itself.
        String selectUnderId =
            "SELECT underId FROM "
            + contractTable
            + " WHERE conId = ?";

        // Deletes the given conId only when no risk row names it as its conId, underlying, futures
        // underlying or primary id; the same id fills all five placeholders.
        String deleteQuery =
            "DELETE FROM "
            + contractTable
            + " WHERE CONID = ? "
            + "AND NOT EXISTS (SELECT CONID FROM "
            + riskTable
            + " WHERE CONID = ?) "
            + "AND NOT EXISTS (SELECT CONID FROM "
            + riskTable
            + " WHERE UNDERID = ?) "
            + "AND NOT EXISTS (SELECT CONID FROM "
            + riskTable
            + " WHERE FUTUNDERID = ?) "
            + "AND NOT EXISTS (SELECT CONID FROM "
            + riskTable
            + " WHERE PRIMID = ?) ";

        // MINUS takes a set difference, leaving the contract ids that none of the four risk
        // columns use; this is the bulk form of deleteOrphan.
        String deleteStale =
            "DELETE FROM "
            + contractTable
            + " WHERE CONID IN "
            + "(" +
                "SELECT DISTINCT CONID FROM " + contractTable +
                " MINUS SELECT DISTINCT CONID FROM " + riskTable +
                " MINUS SELECT DISTINCT UNDERID FROM " + riskTable +
                " MINUS SELECT DISTINCT FUTUNDERID FROM " + riskTable +
                " MINUS SELECT DISTINCT PRIMID FROM " + riskTable +
            ")";

        // Every statement is prepared on this one connection; if a prepare fails, the statements
        // after it stay null and the error is only logged.
        try {
            Connection connection = connectionProvider.getConnection();

            insertStatement =
                connection.prepareStatement(insertInto);

            selectUnderIdStatement =
                connection.prepareStatement(selectUnderId);

            deleteOrphanStatement =
                connection.prepareStatement(deleteQuery);

            deleteStaleStatement =
                connection.prepareStatement(deleteStale);

            deleteAllStatement = connection.prepareStatement(
                "DELETE FROM " + contractTable);

        } catch (SQLException e) {
            // Logging here is the only sign that a statement was not prepared.
            LogWriter.Error(this, e);
        }
    }


    /** Insert the given ContractInfo into the contractTable table */
    public void insert(ContractInfo2 contractInfo) {
        try {
            boolean  checksOff  = RiskDatabase.isSkipChecks();
            // With checks skipped the lookup is bypassed, so a duplicate conId reaches the
            // primary-key constraint and fails as a logged SQLException; otherwise an existing
            // conId makes the call do nothing.
            if (checksOff || !exists(contractInfo.getConid())) {
                int i = 1;

                // i advances with each bind so the values follow the createTable column order:
                // conId, underId, futUnderId, futExpiry, symbol, description, and so on.
                insertStatement.setInt(i++, contractInfo.getConid().getConid());

                ContractID underId =
                    contractInfo.getUnderlyingConid();

                String name   = contractInfo.getName();
                insertStatement.setInt(i++, underId.getConid());

                
                // put in the futures underlying id
                ContractID futuresConid = contractInfo.getFuturesConid();
                Expiry futuresExpiry = contractInfo.getFuturesExpiry();
                // Futures columns are filled only when both the futures conid and the expiry are
                // present; otherwise futUnderId is SQL NULL and futExpiry is an empty string, not
                // NULL.
                if (futuresConid != null && futuresExpiry != null) {
                    insertStatement.setInt   (i++, futuresConid.getConid());
                    StringBuilder exp = new StringBuilder(20);
                    // The suffix keeps two lookups on the same expiry apart: a printed expiry E is
                    // stored as E_1 when dividend protected and as E_0 otherwise.
                    exp.append(futuresExpiry.print(1, "-"));
                    // make unique, if the fut expiry for lookup was a d-p-i, put 1, else put 0
                    exp.append(contractInfo.isDividendProtected()?"_1":"_0");
                    insertStatement.setString(i++, exp.toString());
                } else {
                    // no futures underlying
                    insertStatement.setNull  (i++, java.sql.Types.INTEGER);
                    insertStatement.setString(i++, "");
                }
                
                // The name goes into symbol and the label into description.
                insertStatement.setString(i++, name);
                insertStatement.setString(i++, contractInfo.getLabel());
                insertStatement.setString(i++, contractInfo.getAssetType().name());
                
                Expiry ltd = contractInfo.getLastTradingDate();
                
                // A missing last trading date, strike or right is bound as SQL NULL.
                insertStatement.setString(i++, 
                        (ltd == null) ? null : ltd.print(1, "-"));
                
                BigDecimal strike = contractInfo.getStrike();
                // The strike is narrowed to float and bound as text, so digits beyond float
                // precision are lost; 1.1 stays 1.1, but 123456789.5 is bound as 1.23456792E8.
                insertStatement.setString(i++, 
                        (strike == null) ? null : Float.toString(strike.floatValue()));

                Character derivRight = contractInfo.getRight();
                insertStatement.setString(i++, 
                        (derivRight == null) ? null : derivRight.toString());

                insertStatement.setString(i++, contractInfo.getExerciseStyle());

                // The identifier fills assetOrder and the position id fills primId.
                insertStatement.setLong  (i++, contractInfo.getIdentifier());

                insertStatement.setInt   (i++, contractInfo.getPositionId());

                insertStatement.setString(i++, contractInfo.getSettlementCurrency().toString());

                // Binding of subclass columns starts at index 15, just after currency.
                bindExtra(insertStatement, contractInfo, i);
                
                insertStatement.executeUpdate();
            }

        } catch (SQLException e) {
            // A failed bind or insert is logged and the contract is not written.
            LogWriter.Error(this, e);
        }
    }


    /** Test whether the parameter contractInfo is present in the contractTable */
    public boolean exists(ContractID contractId) {
        // Starts false, so a failed query reports the contract as absent and insert goes on to try
        // the insert.
        boolean  exists = false;
        ResultSet results = null;
        try {
            selectUnderIdStatement.setInt(1, contractId.getConid());
            selectUnderIdStatement.execute();
            results  = selectUnderIdStatement.getResultSet();
            // next() is true when the select found at least one row.
            exists = results.next();
        } catch (SQLException e) {
            LogWriter.Error(this, e);
        } finally {
            // The result set is closed even on error; the prepared statement stays open for reuse.
            DbUtils.closeResultSet(results);
        }
        return(exists);
    }


    /**
     * Delete the given contract (identified by contractId) from the contractTable
     * table in the local DB, if no row of the risk table refers to it
     */
    public void deleteOrphan(ContractID contractId) {
        try {
            int i = 1;
            // The five binds cover the target row and the four NOT EXISTS checks on the risk
            // table's CONID, UNDERID, FUTUNDERID and PRIMID.
            deleteOrphanStatement.setInt(i++, contractId.getConid());
            deleteOrphanStatement.setInt(i++, contractId.getConid());
            deleteOrphanStatement.setInt(i++, contractId.getConid());
            deleteOrphanStatement.setInt(i++, contractId.getConid());
            deleteOrphanStatement.setInt(i++, contractId.getConid());
            deleteOrphanStatement.executeUpdate();

        } catch (SQLException e) {
            LogWriter.Error(this, e);
        }
    }


    /**
     * Delete all contracts that are no longer referenced by the risk table
     */
    public void deleteStale() {
        try {
            // Removes every unreferenced row in one statement, with no contract id needed.
            deleteStaleStatement.executeUpdate();

        } catch (SQLException e) {
            LogWriter.Error(this, e);
        }
    }


    /**
     * Insert a cash amount contract for the given currency
     */
    public void insertCash(int newCashContractId, int underId, int posId, String origLocalCurrency, String account) {
        // The statement is prepared lazily on first use and reused after that.
        try {
            // A failed prepare is logged and leaves the field null, so the next call tries to
            // prepare it again.
            if (cashInsertStatement == null) {
                try {
                    Connection connection = connectionProvider.getConnection();

                    cashInsertStatement = connection
                        .prepareStatement(
                            "INSERT INTO " + contractTable + "(CONID, UNDERID, SYMBOL, DESCRIPTION, "
                            + "ASSETTYPE, ASSETORDER, PRIMID, CURRENCY) "
                            + "VALUES(?, ?, ?, ?, 'CASH AMOUNT',-1, ?, ?)");

                } catch (SQLException e) {
                    LogWriter.Error(this, e);
                }
            }
            // Only eight columns are named: assetType is fixed to CASH AMOUNT and assetOrder to
            // -1, and every other column takes its default.
            int i = 1;
            cashInsertStatement.setInt(i++, newCashContractId);
            cashInsertStatement.setInt(i++, underId);
            // The account goes into symbol; for currency C the description becomes Cash in C.
            cashInsertStatement.setString(i++, account);
            cashInsertStatement.setString(i++, "Cash in " + origLocalCurrency);
            cashInsertStatement.setInt(i++, posId);
            cashInsertStatement.setString(i++, origLocalCurrency);
            // SQL errors here are swallowed without logging.
            cashInsertStatement.executeUpdate();
        } catch (SQLException e) {
            // ignored
        }
    }


    /** Delete all rows in the table */
    public void deleteAll() {
        try {
            // Empties the table but keeps the table and its indexes.
            deleteAllStatement.executeUpdate();
        } catch (SQLException e) {
            LogWriter.Error(this, e);
        }
    }


    /** @return the database connection */
    Connection getConnection()
    {
        // Lets subclasses prepare their own statements on the same connection.
        return(connectionProvider.getConnection());
    }


    /** @return the contractTable table name */
    String getContractTable()
    {
        return(contractTable);
    }


    /** Allow subclass to add columns to the table's canonical shape */
    protected String extraColumns() { return(""); }


    /** Allow subclass to add value placeholders to the insert template */
    protected String extraPlaceholders() { return(""); }


    /** Allow subclass to bind placeholders added in extraPlaceholders */
    protected int bindExtra(PreparedStatement insert, ContractInfo2 info, int count)
        throws SQLException
    {
        // The base table has no extra columns, so nothing is bound and the next free index is
        // returned unchanged.
        return(count);
    }
}
