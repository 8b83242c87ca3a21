/*
 * Adds three liquidity columns to the risk-measure table schema and binds them: daysToLiquidate,
 * adjusted days to liquidate and AWVnoIB. The column list, placeholders and assignments must keep
 * the same order and count, because the bind methods fill them by position.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.DbUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Column management specific to the risk matrix. */
public class RiskMatrixColumns extends RiskMeasureTable {
    protected RiskMatrixColumns(ConnectionSource cs, TableNames t) {
        super(cs, t);
    }

    @Override
    protected String getExtraColumns() {
        return "daysToLiquidate DOUBLE, ADJUSTEDDAYSTOLIQUIDATE DOUBLE, AWVnoIB DOUBLE";
    }

    @Override
    protected String getExtraPlaceholders() {
        return "?, ?, ?";
    }

    @Override
    protected String getExtraAssignments() {
        return "daysToLiquidate = ?, ADJUSTEDDAYSTOLIQUIDATE = ?, AWVnoIB = ?";
    }

    /**
     * Binds the three values starting at i and returns the next free index; with i = 7 it fills 7,
     * 8 and 9 and returns 10.
     */
    @Override
    protected int bindExtra(PreparedStatement ps, ContractEntry ce, int i) throws SQLException {
        DbUtils.setDouble(ps, i++, ce.getDaysToLiquidate());
        DbUtils.setDouble(ps, i++, ce.getAdjustedDaysToLiquidate());
        DbUtils.setDouble(ps, i++, ce.getAwvNoIb());
        return i;
    }

    /**
     * Basic risk entries carry no liquidity data, so all three columns are bound to null while the
     * index still advances by three.
     */
    @Override
    protected int bindExtra(PreparedStatement ps, BasicRiskEntry r, int i) throws SQLException {
        DbUtils.setDouble(ps, i++, (Double) null);
        DbUtils.setDouble(ps, i++, (Double) null);
        DbUtils.setDouble(ps, i++, (Double) null);
        return i;
    }
}
