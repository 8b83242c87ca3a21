package com.solvirix.riskNav.db.rdbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.solvirix.riskNav.db.DbUtils;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;

/**
 * Helpers that move the eight P&amp;L values between positions, PnlColumns holders and SQL
 * statements.
 */
public class PnlColumnSupport {

    /**
      * Copies the month- and year-to-date P&amp;L values of a position into the target.
      */

    public static void copyPnlFromPosition(RiskPositionITF source, PnlColumns target) {
        // The realized MTD/YTD attributes fill the pnl fields and the MTM attributes fill the mtm
        // fields; a missing attribute sets the field to null.
        target.setPnlMtd(
            source.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED_MTD));
        target.setPnlMtdBase(
            source.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED_MTD_BASE));
        target.setPnlYtd(
            source.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED_YTD));
        target.setPnlYtdBase(
            source.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED_YTD_BASE));
        target.setMtmMtd(
            source.getExtendedAttribute(RiskPositionDescriptors.PNL_MTM_MTD));
        target.setMtmMtdBase(
            source.getExtendedAttribute(RiskPositionDescriptors.PNL_MTM_MTD_BASE));
        target.setMtmYtd(
            source.getExtendedAttribute(RiskPositionDescriptors.PNL_MTM_YTD));
        target.setMtmYtdBase(
            source.getExtendedAttribute(RiskPositionDescriptors.PNL_MTM_YTD_BASE));
    }

    /**
      * Binds the eight P&amp;L values starting at the given parameter index
      * and returns the index following the last bound one.
      */

    public static int bindPnlValues(PreparedStatement prep, PnlColumns values, int last)
      throws SQLException {

        // Example: last = 3 binds parameters 3 through 10 and returns 11, ready for the next
        // column.
        int next = last;

        // Binding order must follow PnlColumns.COLUMN_NAMES or values land in the wrong columns.
        DbUtils.setDecimal(prep, next++, values.getPnlMtd());
        DbUtils.setDecimal(prep, next++, values.getPnlMtdBase());
        DbUtils.setDecimal(prep, next++, values.getPnlYtd());
        DbUtils.setDecimal(prep, next++, values.getPnlYtdBase());
        DbUtils.setDecimal(prep, next++, values.getMtmMtd());
        DbUtils.setDecimal(prep, next++, values.getMtmMtdBase());
        DbUtils.setDecimal(prep, next++, values.getMtmYtd());
        DbUtils.setDecimal(prep, next++, values.getMtmYtdBase());

        return next;
    }
}
