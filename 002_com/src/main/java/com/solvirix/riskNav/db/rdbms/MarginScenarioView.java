/*
 * Manages one database view per instance over the margin-notes risk table, on a connection opened
 * for that instance alone. refreshView drops the view and, for a non-null class group, builds it
 * again limited to that group's contracts; destroy drops it and closes the connection. SQL errors
 * are logged as warnings and not rethrown.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.ClassGroup;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicLong;

public class MarginScenarioView implements Destroyable
   {
   /**
    * Shared by all instances, so each view name gets its own suffix: the first two instances use
    * "_0" and "_1".
    */
   private static final AtomicLong idCounter = new AtomicLong(0);
   private final String idSuffix;
   public String getViewName()
      {
      return TableNames.MarginNotes.getRiskTable() + idSuffix;
      }

   private final Connection connection;

   public MarginScenarioView(final String _accountId)
      {
      this.idSuffix = "_" + idCounter.getAndIncrement();
      LogWriter.Info(this, "MarginScenario", _accountId, idSuffix);
      connection = RiskDatabase.openConnection(); // Open dedicated connection
                                                   // for this view
      }

   private void dropView()
      {
      try (Statement s = connection.createStatement())
         {
         s.execute("DROP VIEW " + getViewName() + " IF EXISTS");
         }
      catch (final SQLException e)
         {
         LogWriter.Warn(this, e);
         }
      }

   private void createView(final ClassGroup _classGroup)
      {
      dropView();
      // Limits the view to the group's contracts, joined with commas: contracts 12 and 34 give
      // "CONID IN (12,34)".
      final String where = "CONID IN (" + Strings.join(",", Strings.asStrings(_classGroup.getContratcs())) + ")";
      final String select = PortfolioLoader.buildSelect(getViewName(), where, EnumSet.noneOf(PortfolioView.Flag.class));
      try (Statement s = connection.createStatement())
         {
         s.execute(select);
         }
      catch (final SQLException e)
         {
         LogWriter.Warn(this, e);
         }
      }

   public void refreshView(final ClassGroup _classGroup)
      {
      this.dropView();
      // A null group leaves no view in place after the drop.
      if (_classGroup != null)
         this.createView(_classGroup);
      }

   @Override
   public void destroy()
      {
      try
         {
         // The view is dropped through this connection before it is closed.
         dropView();
         connection.close();
         }
      catch (final SQLException sqlEx)
         {
         LogWriter.Warn(this, sqlEx);
         }
      }
   }
