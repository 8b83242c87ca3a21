package com.solvirix.riskNav.model.alarm;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 
 *  This class is used to stop the worker and close the connection
 */
class ConnectionCloser implements Runnable 
{
  final AlarmContext portfolio;

  ConnectionCloser(AlarmContext context)
  {
    portfolio = context;
  }

  @Override
  public void run() 
  {
    // The worker is stopped before the connection is closed, so it never runs against a closed
    // connection; this throws if no worker is set.
    AlarmContext.getWorker(portfolio).stop();
    AlarmContext.setWorker(portfolio, (AlarmWorker) null);
    if (AlarmContext.getConnection(portfolio) != null) 
    {
      try
      {
        AlarmContext.getConnection(portfolio).close();
        // Reached only when close succeeds; after a failed close the connection reference is kept.
        AlarmContext.setConnection(portfolio, (Connection) null);
      }
      catch (SQLException se)
      {
        // A failed close is ignored.
      }
    }
  }
}
