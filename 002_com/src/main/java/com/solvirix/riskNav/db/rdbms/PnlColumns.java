/*
 * Declares the eight BigDecimal P&L accessors and SQL fragments that name the same eight columns
 * in one fixed order, pnlMtd through mtmYtdBase. PnlColumnSupport.bindPnlValues binds values in
 * that same getter order, so each fragment must keep this order and count to line up with the
 * bound parameters.
 */
package com.solvirix.riskNav.db.rdbms;

import java.math.BigDecimal;

/**
  * Interface to identify classes with simple P&amp;L
  * column support.
  */

public interface PnlColumns {

    public static final String COLUMN_NAMES =
        "pnlMtd, "
      + "pnlMtdBase, "
      + "pnlYtd, "
      + "pnlYtdBase, "
      + "mtmMtd, "
      + "mtmMtdBase, "
      + "mtmYtd, "
      + "mtmYtdBase";

    /**
     * Each column is declared DOUBLE, while the accessors carry BigDecimal.
     */
    public static final String COLUMN_DEFINITIONS =
        "pnlMtd DOUBLE, "
      + "pnlMtdBase DOUBLE, "
      + "pnlYtd DOUBLE, "
      + "pnlYtdBase DOUBLE, "
      + "mtmMtd DOUBLE, "
      + "mtmMtdBase DOUBLE, "
      + "mtmYtd DOUBLE, "
      + "mtmYtdBase DOUBLE";

    public static final String UPDATE_ASSIGNMENTS =
        "pnlMtd = ?, "
      + "pnlMtdBase = ?, "
      + "pnlYtd = ?, "
      + "pnlYtdBase = ?, "
      + "mtmMtd = ?, "
      + "mtmMtdBase = ?, "
      + "mtmYtd = ?, "
      + "mtmYtdBase = ?";

    /**
     * The eight placeholders match the eight values bindPnlValues binds; called with index 5 it
     * fills parameters 5 to 12 and returns 13.
     */
    public static final String PLACEHOLDERS =
        "?, ?, ?, ?, ?, ?, ?, ?";

    /**
     * Used when a row has no P&amp;L; its count must match COLUMN_NAMES.
     */
    public static final String NULL_VALUES =
        "NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL";


    public BigDecimal getPnlMtd();
    public BigDecimal getPnlMtdBase();
    public BigDecimal getPnlYtd();
    public BigDecimal getPnlYtdBase();
    public BigDecimal getMtmMtd();
    public BigDecimal getMtmMtdBase();
    public BigDecimal getMtmYtd();
    public BigDecimal getMtmYtdBase();

    public void setPnlMtd(BigDecimal newValue);
    public void setPnlMtdBase(BigDecimal newValue);
    public void setPnlYtd(BigDecimal newValue);
    public void setPnlYtdBase(BigDecimal newValue);
    public void setMtmMtd(BigDecimal newValue);
    public void setMtmMtdBase(BigDecimal newValue);
    public void setMtmYtd(BigDecimal newValue);
    public void setMtmYtdBase(BigDecimal newValue);
}
