/*
 * Helpers that move the eight PnL and mark-to-market figures from a feed position into a
 * RiskPnlValues bean, and from the bean into a prepared statement. populateFromPosition fills the
 * bean from the position's extended attributes. bindValues then writes those values to consecutive
 * parameters, in the same order as the column lists in RiskPnlValues, so it can follow other
 * bindings in a larger statement.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.DbUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;

/** binds the pnl values for the position **/
public class RiskPnlBinder {

	/**
	 * copy the pnl values from the position
	 */
	public static void populateFromPosition(RiskPositionITF position, RiskPnlValues bean) {
		bean.setPnlMtd(position.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED_MTD));
		bean.setPnlMtdBase(position.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED_MTD_BASE));
		bean.setPnlYtd(position.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED_YTD));
		bean.setPnlYtdBase(position.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED_YTD_BASE));
		bean.setMtmMtd(position.getExtendedAttribute(RiskPositionDescriptors.PNL_MTM_MTD));
		bean.setMtmMtdBase(position.getExtendedAttribute(RiskPositionDescriptors.PNL_MTM_MTD_BASE));
		bean.setMtmYtd(position.getExtendedAttribute(RiskPositionDescriptors.PNL_MTM_YTD));
		bean.setMtmYtdBase(position.getExtendedAttribute(RiskPositionDescriptors.PNL_MTM_YTD_BASE));
	}

	/**
	 * bind the pnl values, starting with the indicated index, and return the next free index
	 */
	public static int bindValues(PreparedStatement ps, RiskPnlValues bean, int startIndex) throws SQLException {

		// Example: startIndex 3 binds parameters 3 to 10 and returns 11. The caller goes on
		// binding from 11, so the order here must stay matched to the SQL column order.
		int index = startIndex;
		DbUtils.setDecimal(ps, index++, bean.getPnlMtd());
		DbUtils.setDecimal(ps, index++, bean.getPnlMtdBase());
		DbUtils.setDecimal(ps, index++, bean.getPnlYtd());
		DbUtils.setDecimal(ps, index++, bean.getPnlYtdBase());
		DbUtils.setDecimal(ps, index++, bean.getMtmMtd());
		DbUtils.setDecimal(ps, index++, bean.getMtmMtdBase());
		DbUtils.setDecimal(ps, index++, bean.getMtmYtd());
		DbUtils.setDecimal(ps, index++, bean.getMtmYtdBase());
		return index;
	}

}
