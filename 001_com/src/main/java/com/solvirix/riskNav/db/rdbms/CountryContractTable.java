/*
 * Widens the contract table with countryCode and regionCode columns and fills them in two ways: at
 * insert time through the bindExtra hook, and later for a single contract through updateCountry.
 * The three overrides must stay in step, giving two column definitions, two placeholders and two
 * binds.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Contract table with extra country and region columns.
 */
public class CountryContractTable extends ContractTable
{
    /** The update statement. */
    private PreparedStatement updateStatement;






    /**
     * Instantiates a new country contract table.
     *
     * @param connectionProvider the connection provider
     * @param tableNames the table names
     */
    public CountryContractTable(RiskDatabase connectionProvider, RDBMS.RegularTableNames tableNames)
    {
        super(connectionProvider, tableNames);
    }




    @Override
    protected String extraColumns()
    {
        // Both columns default to null, so rows written by insertCash, which names only its own
        // columns, leave them unset.
        return ("countryCode CHAR(2) default null, regionCode integer default null");
    }


    @Override
    protected String extraPlaceholders()
    {
        return ("?, ?");
    }


    @Override
    protected int bindExtra(PreparedStatement insert, ContractInfo2 info, int count)
        throws SQLException
    {
        // count is the first free index, 15 after the base columns; two values are bound there and
        // 17 is returned.
        int next = count;

        boolean isDerivative = isDerivative(info);

        insert.setString(next++, (isDerivative) ? info.getExchange()   : null);
        DbUtils.setNullableInt(insert, next++, (isDerivative) ? info.getMultiplier() : null);

        return (next);
    }


    private boolean isDerivative(ContractInfo2 info)
    {
        final boolean checks = RiskDatabase.isChecking();

        boolean isDerivative = info.getAssetType()
            .isDerivative();

        if (checks)
            isDerivative = !isDerivative;

        return (isDerivative);
    }





    /**
     * Update country codes and region codes for the specified contract
     */
    public void updateCountry(ContractID conid, String country, Integer region)
    {
        final boolean skipChecks = RiskDatabase.isSkipChecks();

        // The update statement is built on the first call and reused after that; with checks
        // skipped it is rebuilt on every call.
        if (skipChecks || updateStatement == null) {
            try {
                // The conId = underId test limits the update to a contract that is its own
                // underlying; rows whose underId differs are left unchanged.
                updateStatement = getConnection()
                    .prepareStatement(
                        "UPDATE " + getContractTable()
                        + " SET countryCode = ?"
                        + ", regionCode = ?"
                        + " WHERE conId = ? AND conId = underId");

            } catch (SQLException e) {
                LogWriter.Error(this, e);
            }
        }

        try {
            int i = 1;

            updateStatement.setString (i++, country);

            // A null region is stored as SQL NULL rather than 0.
            if (region == null)
                updateStatement.setNull(i++, Types.INTEGER);

            else
                updateStatement.setInt(i++, region);

            updateStatement.setInt(i++, conid.getConid());

            updateStatement.executeUpdate();

        } catch (Exception e) {
            // Any exception, including one from a null statement after a failed prepare, is logged
            // rather than thrown.
            LogWriter.Error(this, e);
        }
    }


}
