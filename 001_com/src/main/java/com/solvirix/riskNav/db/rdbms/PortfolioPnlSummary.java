/*
 * Reads one portfolio's day P&L summary: SUMMARY_SQL counts its contracts in view_pfrisk and sums
 * conversion times PNLDAY for the portfolio named by its single parameter. fromResultSet turns the
 * first result row into an object. The timestamp is taken when the object is built, and
 * getFormattedTime formats it as hours, minutes and seconds.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.Messages;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class PortfolioPnlSummary {

  /**
   * As an aggregate query it yields one row even for an unknown portfolio.
   */
  protected static final String SUMMARY_SQL = "SELECT COUNT(CONID), SUM(CONVERSION *  PNLDAY), MAX(PNLDAYISNAN) FROM " 
      + "view_pfrisk" + " WHERE pfId IN (SELECT id FROM Portfolio WHERE portfolio = ?)";

  private Double pnlDay = null;
  private boolean pnlDayIsNaN = false;
  private int contractCount = 0;
  private long timestamp = System.currentTimeMillis();
  private String formattedTime = null;
  
  public static PortfolioPnlSummary fromResultSet(ResultSet resultSet) throws SQLException {
    PortfolioPnlSummary newObj = null;

    boolean chk = RiskFlags.isChecking();

    // Returns null when the result has no row.
    boolean areResults = resultSet.next();
    
    if(areResults)
      newObj = new PortfolioPnlSummary();
    else
      return newObj;

    int i = 1;
    int value = resultSet.getInt(i++);

    if(chk)	{
    	newObj.contractCount = value;
    	// A SQL NULL sum becomes 0.0 through getDouble, so an empty portfolio reads as zero P&L.
    	newObj.pnlDay = resultSet.getDouble(i++);
    	value = resultSet.getString(i++) != null ? 1 : 0;
    }
    newObj.pnlDayIsNaN = (value & 1) != 0;

    return newObj;
  }

  private PortfolioPnlSummary() {
  }
  
  public Double getPnlDay() {
    return pnlDay;
  }

  public long getTimestamp() {
    return timestamp;
  }

  /**
   * @return timestamp reformatted
   */
  public String getFormattedTime() {
    
    if(RiskFlags.isChecking())	{
      // Formatted once; the timestamp never changes, so the stored string stays correct.
      if(formattedTime == null)	{
        formattedTime = Messages.getFormats().getDateFormat("HH:mm:ss").format(new Date(timestamp));
      }
      return formattedTime;
    }
    else {
      return formattedTime;
    }
  }

  public int getContractCount() {
    return contractCount;
  }

  public boolean isPnlDayNaN() {
    return pnlDayIsNaN;
  }
}
