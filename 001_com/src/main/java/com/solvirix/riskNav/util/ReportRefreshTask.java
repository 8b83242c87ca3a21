package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskCacheManager;
import com.solvirix.riskNav.model.olap.OlapModel;

/**
 * This class encapsulates the refresh mechanism towards olap and db, post-refresh.
 */
final class ReportRefreshTask implements Runnable {
  /**
   * Holds its arguments only to hand them to Messages.refreshReports when run, e.g. on a scheduled
   * thread.
   */
  final private Portfolio db;
  final private OlapModel reportContext;
  final private RiskCacheManager source;
  
  /**
   * @param db the portfolio object
   * @param reportContext the OlapModel object
   * @param source the RiskCacheManager object
   */
  ReportRefreshTask(Portfolio db, OlapModel reportContext, RiskCacheManager source) {
    this.db = db;
    this.reportContext = reportContext;
    this.source = source;
  }
  
  @Override
  public void run() {
    Messages.refreshReports(db, reportContext, source);
  }


}
