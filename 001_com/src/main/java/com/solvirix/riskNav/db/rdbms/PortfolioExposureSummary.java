package com.solvirix.riskNav.db.rdbms;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.solvirix.riskNav.db.DbUtils;

/**
 * DTO class for an exposure summary for a portfolio.
 */
public class PortfolioExposureSummary {
    /**
	 * Condition marking the delta of a position with a non-zero size as NaN.
	 */
	private static  final String	deltaNaNCondition				= "size != 0 and (delta = delta + 1 or delta IS NULL or conversion = conversion + 1 or conversion IS NULL or betapercontract IS NULL or betapercontract = betapercontract + 1)";

	/**
	 * Condition marking the exposure of a position with a non-zero size as
	 * NaN.
	 */
	private static  final String	exposureNaNCondition			= "size != 0 and (exposure = exposure + 1 or exposure IS NULL or conversion = conversion + 1 or conversion IS NULL or betapercontract IS NULL or betapercontract = betapercontract + 1)";
	/**
	 * Condition under which the delta of a position is counted as zero.
	 */
	private static  final String	zeroSizeDeltaCondition			= "size = 0 or delta = delta + 1 or delta IS NULL or conversion = conversion + 1 or conversion IS NULL or betapercontract IS NULL or betapercontract = betapercontract + 1";
	/**
	 * Condition under which the exposure of a position is counted as zero.
	 */
	private static  final String	zeroSizeExposureCondition		= "size = 0 or exposure = exposure + 1 or exposure IS NULL or conversion = conversion + 1 or conversion IS NULL or betapercontract IS NULL or betapercontract = betapercontract + 1";
    /**
     * Converted exposure total of the portfolio.
     */
    private Double totalExposure;

    /**
     * Is the total exposure NaN?
     */
    private boolean exposureIsNaN = false;

    /**
     * Converted delta total of the portfolio.
     */
    private Double totalDelta;

    /**
     * Is the total delta NaN?
     */
    private boolean deltaIsNaN = false;

    /**
     * When was this PortfolioExposureSummary created? The information could
     * be outdated.
     */
    private long           timestamp     = System.currentTimeMillis();

    /**
     * Reads only the first row; an empty result set gives null rather than a summary. Columns
     * follow the order of the select: exposure total, delta total, then the two NaN flags.
     */
    protected static PortfolioExposureSummary fromResultSet(ResultSet rs) throws SQLException{
        if (rs.next()) {
            PortfolioExposureSummary summary = new PortfolioExposureSummary();

            // getDouble returns 0 for an SQL NULL, so a sum over no matching rows reads as 0.0,
            // never as null.
            summary.totalExposure = rs.getDouble(1);
            summary.totalDelta = rs.getDouble(2);

            // A flag column counts as NaN only when its text equals the database's rendering of
            // true; any other value, including NULL, is read as false.
            String nanString = DbUtils.booleanString(true);
            summary.exposureIsNaN = nanString.equals(rs.getString(3));
            summary.deltaIsNaN = nanString.equals(rs.getString(4));

            return summary;
        } else {
            return null;
        }
    }

    /**
     * Read the two Exposure totals from the result set.
     */
    protected static TotalConvPair readTotalsPair(ResultSet rs) throws SQLException {
        try {
            if (rs.next()) {
                // Column order is value, flag, value, flag, matching the two pairs of columns the
                // summary queries select.
                return new TotalConvPair(new OptionalValues(rs.getDouble(1), rs.getBoolean(2)),
                        new OptionalValues(rs.getDouble(3), rs.getBoolean(4)));
            }
        } catch (SQLException sqe) {
            // The exception is rethrown as it was raised, so callers see the driver's own error.
            throw dumpAllRows(sqe);
        }
        // A result set with no row yields the shared EMPTY pair, never null.
        return TotalConvPair.EMPTY;
    }

    private static SQLException dumpAllRows(SQLException sqe) {
        return sqe;
    }

    /**
     * Return the SQL query for the beta-weighted exposure and delta totals of
     * a portfolio.
     * 
     * @param riskValuesTable
     *            portfolio exposure details table
     * 
     * @return SQL query for the beta-weighted totals.
     */
    protected static String exposureSummarySql(String riskValuesTable) {
        // Each row adds its beta-weighted share, betapercontract * exposure * conversion divided
        // by the total. A zero total or an unusable value contributes 0 rather than raising a
        // division error. Example: beta 1.2, exposure 500, conversion 1, total 1000 gives 0.6.
        return "select sum("
                + "casewhen(" + zeroSizeExposureCondition + " or totalConvDeltaDollarsForBeta = 0, 0, (betapercontract * exposure * conversion / totalConvDeltaDollarsForBeta))"
                + ") as totalConvExposure, "
                + "sum("
                + "casewhen(" + zeroSizeDeltaCondition + " or totalConvDeltaForAvgBeta = 0, 0, (betapercontract * delta * conversion / totalConvDeltaForAvgBeta))"
                + ") as totalConvDelta,"
                + "max(totalConvDeltaDollarsForBetaIsNaN), max(totalConvDeltaForAvgBetaIsNaN) from "
                + riskValuesTable + " where pfid IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)";
    }

    /**
     * Return the SQL query for the converted exposure and delta totals of a
     * portfolio, with their NaN flags.
     * 
     * @param riskValuesTable
     *            portfolio exposure details table
     * 
     * @return SQL query for the exposure and delta totals.
     */
    protected static String deltaSummarySql(String riskValuesTable) {
        // In the NaN conditions, x = x + 1 is true only for values that equal themselves plus one,
        // so it catches stored non-finite values alongside NULL. Such rows add 0 to the sum, and
        // max over the boolean condition flags the total once any nonzero-size row is unusable.
        return "select sum("
                + "casewhen(" + zeroSizeExposureCondition + ", 0, exposure * conversion)"
                + ") as totalConvExposure, "
                + "max("
                + exposureNaNCondition
                + ") as totalConvExposureIsNaN, "
                + "sum("
                + "casewhen(" + zeroSizeDeltaCondition + ", 0, delta * conversion)"
                + ") as totalConvDelta, "
                + "max(" + PortfolioExposureSummary.deltaNaNCondition + ") as totalConvDeltaIsNaN from "
                + riskValuesTable + " where pfid IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)";
    }

    /**
     * Parameters bind in order: beta, beta NaN flag, adjusted beta, adjusted NaN flag, underlying
     * id, portfolio. The update touches every row for that underlying across all portfolio ids
     * that share the portfolio name.
     */
    public static String updateBetaSql(String riskValuesTable) {
        return "update " + riskValuesTable + " set " + "betapercontract = ?, "
                + "betapercontractisnan = ?, "
                + "adjustedBeta = ?, "
                + "adjustedbetaisnan = ? "
                + "where underid = ? and pfId IN (SELECT id FROM " + "Portfolio" + " WHERE portfolio = ?)";
    }

    /**
     * @return the totalExposure
     */
    public Double getTotalExposure() {
        return this.totalExposure;
    }

    /** @return the beta-weighted exposure total (the first column of exposureSummarySql) */
    public Double getWeightedBeta() {
        return getTotalExposure();
    }

    /** @return the beta-weighted delta total, the average beta (the second column of exposureSummarySql) */
    public Double getAverageBeta() {
        return getTotalDelta();
    }

    /**
     * @return the exposureIsNaN
     */
    public boolean isExposureIsNaN() {
        return this.exposureIsNaN;
    }

    /**
     * @return the totalDelta
     */
    public Double getTotalDelta() {
        return this.totalDelta;
    }

    /**
     * @return the deltaIsNaN
     */
    public boolean isDeltaIsNaN() {
        return this.deltaIsNaN;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Private constructor, will be called from a factory method.
     */
    private PortfolioExposureSummary() {
    }
}
