/*
 * Bean contract for the realized PnL and MTM values, each for month-to-date and year-to-date, in
 * local and base form. It comes with SQL fragments that list the same eight columns in one fixed
 * order. RiskPnlBinder.bindValues follows that order, so adding, removing or reordering a column
 * means changing every constant and the binder together.
 */
package com.solvirix.riskNav.db.rdbms;

import java.math.BigDecimal;

public interface RiskPnlValues {

	BigDecimal getPnlMtd();
	BigDecimal getPnlMtdBase();
	BigDecimal getPnlYtd();
	BigDecimal getPnlYtdBase();
	BigDecimal getMtmMtd();
	BigDecimal getMtmMtdBase();
	BigDecimal getMtmYtd();
	BigDecimal getMtmYtdBase();
	
	void setPnlMtd(BigDecimal bd);
	void setPnlMtdBase(BigDecimal bd);
	void setPnlYtd(BigDecimal bd);
	void setPnlYtdBase(BigDecimal bd);
	void setMtmMtd(BigDecimal bd);
	void setMtmMtdBase(BigDecimal bd);
	void setMtmYtd(BigDecimal bd);
	void setMtmYtdBase(BigDecimal bd);

	public static final String COLUMN_DEFS = "pnlMtd DOUBLE, pnlMtdBase DOUBLE, pnlYtd DOUBLE, pnlYtdBase DOUBLE, "
			+ "mtmMtd DOUBLE, mtmMtdBase DOUBLE, mtmYtd DOUBLE, mtmYtdBase DOUBLE";

	/**
	 * There is one placeholder per column, and the eight must match the eight setDecimal calls in
	 * bindValues.
	 */
	public static final String PLACEHOLDERS 	 = "?, ?, ?, ?, ?, ?, ?, ?";

	public static final String UPDATE_ASSIGNMENTS = "pnlMtd = ?, pnlMtdBase = ?, pnlYtd = ?, pnlYtdBase = ?, "
			+ "mtmMtd = ?, mtmMtdBase = ?, mtmYtd = ?, mtmYtdBase = ?";

	public static final String COLUMN_NAMES = "pnlMtd, pnlMtdBase, pnlYtd, pnlYtdBase, "
			+ "mtmMtd, mtmMtdBase, mtmYtd, mtmYtdBase";

	public static final String NULL_VALUES_x = 		"NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL";

}
