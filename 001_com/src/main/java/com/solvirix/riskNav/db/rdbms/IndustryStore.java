/*
 * Keeps industry classifications (sector, group and subgroup) per contract id in the Industry
 * table, and tells observers after each change. Alongside the table it holds an in-memory map of
 * standard (non-custom) assignments, which feeds the sector, group and subgroup name lists and is
 * the source for restoring rows. createTable and prepareStatements must run before most queries,
 * because those methods use the statements that prepareStatements sets up. addGroup is the
 * exception: until preparation succeeds it passes its work to the database dispatcher. The
 * statements for groups by contract and for portfolio groups are prepared on first use instead.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.model.AxisModelIf.OS;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.IndustryEntry;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;

import riskfeed.api.IndustryGroup;

public class IndustryStore
extends Observable
{
   public static final String tableName = "Industry";
   private static final String idColumn = "id";
   private static final String conIdColumn = "conId";
   private static final String sectorColumn = "industrySector";
   private static final String groupColumn = "industryGroup";
   private static final String subGroupColumn = "industrySubGroup";
   private static final String customColumn = "custom";
   private static final String descriptionColumn = "DESCRIPTION";
   /**
    * Derived table D used in the joins below to attach a DESCRIPTION to each industry row. Because
    * it is an inner join on conId, rows whose contract is in neither contract table are left out
    * of getById, getAssignments and loadGroups.
    */
   private static final String underlyingSql = "(SELECT DISTINCT CONID, UNDERID, DESCRIPTION FROM " + ContractTable.equityTable + " UNION SELECT DISTINCT CONID, UNDERID, DESCRIPTION FROM " + ContractTable.structuredProductsTable + ")";
   private RiskDatabase database;
   private PreparedStatement insertStmt;
   private PreparedStatement findIdStmt;
   private PreparedStatement deleteByConIdStmt;
   private PreparedStatement selectByIdStmt;
   private PreparedStatement countByConIdStmt;
   private PreparedStatement selectByConIdStmt;
   private PreparedStatement selectSectorsStmt;
   private PreparedStatement selectSectorsByConIdStmt;
   private PreparedStatement selectGroupsStmt;
   private PreparedStatement selectSubGroupsStmt;
   private PreparedStatement updateStmt;
   private PreparedStatement deleteStmt;
   private PreparedStatement countAllStmt;
   private PreparedStatement selectGroupsByConIdStmt;
   private PreparedStatement portfolioGroupsStmt;
   private PreparedStatement portfolioSubGroupsStmt;
   /**
    * Standard assignments per underlying, written by addGroup and insertGroup when custom is
    * false. Deleting rows never removes entries here, which is what lets restore and restoreAll
    * rebuild deleted standard rows. Only removeStale drops entries.
    */
   private Map<Underlying, IndustryGroup> groupsByUnderlying;
   /**
    * Set to true only after every statement in prepareStatements compiled; addGroup reads it to
    * decide whether to work directly or through the dispatcher.
    */
   private boolean prepared;

   public IndustryStore(RiskDatabase database)
   {
      this.insertStmt = null;
      this.findIdStmt = null;
      this.deleteByConIdStmt = null;
      this.selectByIdStmt = null;
      this.countByConIdStmt = null;
      this.selectByConIdStmt = null;
      this.selectSectorsStmt = null;
      this.selectSectorsByConIdStmt = null;
      this.selectGroupsStmt = null;
      this.selectSubGroupsStmt = null;
      this.updateStmt = null;
      this.deleteStmt = null;
      this.countAllStmt = null;
      this.selectGroupsByConIdStmt = null;
      this.portfolioGroupsStmt = null;
      this.portfolioSubGroupsStmt = null;
      this.groupsByUnderlying = null;
      this.prepared = false;
      this.database = database;
      groupsByUnderlying = new HashMap();
   }

   public void createTable()
   {
      // The unique index on (conId, industrySector) allows at most one row per sector for each
      // contract. insertGroup and updateGroup detect a breach by finding the index name
      // INDUSTRYSECTORCONID in the exception message.
      DbUtils.createTable(this, database, "Industry", "DROP TABLE IF EXISTS Industry", "CREATE TABLE Industry (id IDENTITY not null, conId INTEGER not null, industrySector VARCHAR(255), industryGroup VARCHAR(255), industrySubGroup VARCHAR(255), custom BOOLEAN )", "CREATE INDEX industryConId ON Industry(conId)", "CREATE UNIQUE INDEX industrySectorConId ON Industry(conId,industrySector)"
      );
   }

   public void prepareStatements()
   {
      try
      {
         Connection con = database.getConnection();
         // The NULL is passed for the IDENTITY id column so that the database generates the key.
         insertStmt = con.prepareStatement("INSERT INTO Industry VALUES(NULL, ?, ?, ?, ?, ?)");
         // The conId > 0 filter means hasSector always reports false for a zero or negative
         // contract id.
         findIdStmt = con.prepareStatement("SELECT ID FROM Industry WHERE conId = ? AND industrySector = ? AND conId > 0");
         countByConIdStmt = con.prepareStatement("SELECT COUNT(ID) FROM Industry WHERE conId = ?");
         updateStmt = con.prepareStatement("UPDATE Industry SET " + "industrySector" + " = ?, " + "industryGroup" + " = ?," + "industrySubGroup" + " = ?, " + "custom" + " = ? WHERE id = ? ");
         deleteStmt = con.prepareStatement("DELETE FROM Industry WHERE ID = ? ");
         selectByConIdStmt = con.prepareStatement("SELECT I." + "id" + ",  I." + "conId" + ",  I." + "industrySector" + ", I." + "industryGroup" + ", I." + "industrySubGroup" + ", I." + "custom" + ", D." + "DESCRIPTION" + " FROM " + "Industry" + " I JOIN " + underlyingSql + " D ON (I." + "conId" + " = D." + "conId" + ") WHERE I." + "conId" + " = ? ORDER BY I." + "industrySector"
         );
         selectByIdStmt = con.prepareStatement("SELECT I." + "id" + ",  I." + "conId" + ",  I." + "industrySector" + ", I." + "industryGroup" + ", I." + "industrySubGroup" + ", I." + "custom" + ", D." + "DESCRIPTION" + " FROM " + "Industry" + " I JOIN " + underlyingSql + " D ON (I." + "conId" + " = D." + "conId" + ") WHERE I." + "ID" + " = ?"
         );
         selectSectorsStmt = con.prepareStatement("SELECT DISTINCT " + "industrySector" + " FROM " + "Industry" + " WHERE " + "conId" + " > 0 " + " ORDER BY " + "industrySector"
         );
         selectSectorsByConIdStmt = con.prepareStatement("SELECT DISTINCT " + "industrySector" + " FROM " + "Industry" + " WHERE " + "conId" + " = ? ORDER BY " + "industrySector"
         );
         selectGroupsStmt = con.prepareStatement("SELECT DISTINCT " + "industryGroup" + " FROM " + "Industry" + " WHERE " + "industrySector" + " = ? " + "AND " + "conId" + " > 0 ORDER BY " + "industryGroup"
         );
         selectSubGroupsStmt = con.prepareStatement("SELECT DISTINCT " + "industrySubGroup" + " FROM " + "Industry" + " WHERE " + "industrySector" + " = ? " + "AND " + "industryGroup" + " = ? " + "AND " + "conId" + "> 0 ORDER BY " + "industrySubGroup"
         );
         deleteByConIdStmt = con.prepareStatement("DELETE FROM " + "Industry" + " WHERE " + "conId" + " = ?");
         countAllStmt = con.prepareStatement("SELECT " + "conId" + ", " + "COUNT(id)" + " FROM " + "Industry" + " WHERE " + "conId" + " > 0 " + "GROUP BY " + "conId"
         );
         // Reached only if no statement failed. A failure leaves the statements after it null and
         // prepared false, so the query methods that use them would then fail.
         prepared = true;
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
   }

   void notifyRefresh()
   {
      // Observable.notifyObservers does nothing unless setChanged has flagged the object first,
      // which is why every notification in this class is paired with it.
      setChanged();
      notifyObservers("Refresh GUI");
   }

   public void addGroup(Underlying underlying, IndustryGroup industryGroup, boolean custom, boolean removeStandard)
   {
      if (underlying == null)
      {
         LogWriter.Error(this, new Object[] {"Missing underlying!"});
         return;
      }
      if (industryGroup == null)
      {
         LogWriter.Warn(this, new Object[] {"Missing industry!", underlying, (custom? "custom": "factory"), (removeStandard? "removedStandard": "keep standard")});
         return;
      }
      // statements are not prepared yet: let the dispatcher handle the assignment
      if (!prepared)
      {
         database.getDispatcher().post(new UpdateTask(this, underlying, industryGroup, custom, removeStandard));
         return;
      }
      // Case table: custom inserts the row if its sector is absent and does not cache it. Standard
      // with removeStandard false inserts if absent and caches. Standard with removeStandard true
      // inserts nothing but still caches, so a later restore can bring the row back. Example:
      // custom=false, removeStandard=true with sector Energy leaves the table unchanged and puts
      // the group in groupsByUnderlying.
      if (custom
         || !removeStandard)
      {
         // Checking first avoids the unique-index breach that insertGroup would raise as an
         // IllegalArgumentException. If hasSector fails it returns false, and the insert is tried
         // anyway.
         boolean sectorPresent = hasSector(underlying.getContractId(), industryGroup.getSector());
         if (!sectorPresent)
            insertGroup(underlying, industryGroup, custom);
      }
      if (!custom)
         groupsByUnderlying.put(underlying, industryGroup);
   }

   public IndustryEntry insertGroup(Underlying underlying, IndustryGroup industryGroup, boolean custom)
   {
      try
      {
         // The returned entry keeps the id -1 and carries no group. The generated database id is
         // not read back, so callers that need the real id must reload the row, for example
         // through getAssignments.
         IndustryEntry insert = new IndustryEntry(-1L, underlying, custom);
         // standard assignments are kept so they can be restored later
         if (!custom)
            groupsByUnderlying.put(underlying, industryGroup);
         insertStmt.setInt(1, underlying.getContractId().getConid());
         // A null group is stored as empty strings in all three name columns, not as SQL NULL.
         insertStmt.setString(2, (industryGroup == null ? "" : industryGroup.getSector()));
         insertStmt.setString(3, (industryGroup == null ? "" : industryGroup.getGroup()));
         insertStmt.setString(4, (industryGroup == null ? "" : industryGroup.getSubgroup()));
         insertStmt.setBoolean(5, custom);
         insertStmt.executeUpdate();
         setChanged();
         notifyObservers("INSERT");
         return insert;
      }
      catch (SQLException ex)
      {
         // A duplicate sector is turned into an unchecked IllegalArgumentException that reaches
         // the caller. Any other SQLException is only logged, and the method returns null.
         if (ex.getMessage().indexOf("INDUSTRYSECTORCONID") > -1)
         {
            LogWriter.Warn(this, new Object[] {"duplicated sector definition", underlying.getContractId(), underlying.getDescription(), industryGroup});
            throw new IllegalArgumentException("Duplicated sector assignment (" + (industryGroup == null ? "NULL" : industryGroup.getSector()) + ") for " + underlying.getDescription());
         }
         
         LogWriter.Error(this, new Object[] {ex});
      }
      return null;
   }

   public void updateGroup(IndustryEntry entry)
   {
      try
      {
         IndustryGroup group = entry.getGroup();
         updateStmt.setString(1, (group == null ? "" : group.getSector()));
         updateStmt.setString(2, (group == null ? "" : group.getGroup()));
         updateStmt.setString(3, (group == null ? "" : group.getSubgroup()));
         // The custom column is written from entry.isActive().
         updateStmt.setBoolean(4, entry.isActive());
         updateStmt.setLong(5, entry.getId());
         updateStmt.executeUpdate();
         setChanged();
         notifyObservers("UPDATE");
      }
      catch (SQLException ex)
      {
         // As in insertGroup, a duplicate (conId, sector) pair raises an IllegalArgumentException
         // and other errors are only logged.
         if (ex.getMessage().indexOf("INDUSTRYSECTORCONID") > -1)
         {
            Underlying underlying = entry.getKey();
            IndustryGroup industryGroup = entry.getGroup();
            LogWriter.Warn(this, new Object[] {"duplicated sector definition", underlying.getContractId(), underlying.getDescription(), industryGroup});
            throw new IllegalArgumentException("Duplicated sector assignment (" + industryGroup.getSector() + ") for " + underlying.getDescription());
         }
         LogWriter.Error(this, new Object[] {ex});
      }
   }

   public boolean hasSector(ContractID id, String sector)
   {
      boolean isSectorPresent = false;
      ResultSet rs = null;
      try
      {
         findIdStmt.setInt(1, id.getConid());
         findIdStmt.setString(2, sector);
         findIdStmt.execute();
         rs = findIdStmt.getResultSet();
         // Any matching row is enough. An SQLException is logged and treated as no match.
         isSectorPresent = rs.next();
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
      }
      return isSectorPresent;
   }

   public boolean hasGroups(ContractID id)
   {
      boolean hasGroup = false;
      ResultSet rs = null;
      try
      {
         countByConIdStmt.setInt(1, id.getConid());
         rs = countByConIdStmt.executeQuery();
         if (rs.next())
         {
            int count = rs.getInt(1);
            // Needs two or more rows: a contract with exactly one assignment gives false, and so
            // does a query error.
            hasGroup = count > 1;
         }
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
      }
      return hasGroup;
   }

   public void deleteGroup(IndustryEntry entry)
   {
      try
      {
         // Deletes the row only; a standard assignment stays in groupsByUnderlying and can be
         // brought back with restore.
         deleteStmt.setLong(1, entry.getId());
         deleteStmt.executeUpdate();
         setChanged();
         notifyObservers("DELETE");
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
   }

   public IndustryEntry getById(long id)
   {
      // Returns null when no row matches the id, when the contract has no description row in D, or
      // when the query fails.
      IndustryEntry entry = null;
      ResultSet rs = null;
      try
      {
         selectByIdStmt.setLong(1, id);
         rs = selectByIdStmt.executeQuery();
         if (rs.next())
         {
            ContractID conid = new ContractID(rs.getInt("conId"));
            String sector = rs.getString("industrySector");
            String group = rs.getString("industryGroup");
            String subgroup = rs.getString("industrySubGroup");
            String underlyingDescription = rs.getString("DESCRIPTION");
            boolean custom = rs.getBoolean("custom");
            entry = new IndustryEntry(id, new Underlying(conid, underlyingDescription), custom);
            entry.setGroup(new IndustryGroup(sector, group, subgroup));
         }
         rs.close();
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
      }
      return entry;
   }

   public List<IndustryGroup> getGroups(ContractID id)
   {
      List<IndustryGroup> list = new ArrayList();
      ResultSet rs = null;
      try
      {
         // prepared lazily on first use
         if (selectGroupsByConIdStmt == null)
            selectGroupsByConIdStmt = database.getConnection().prepareStatement("SELECT I." + "id" + ",  I." + "conId" + ",  I." + "industrySector" + ", I." + "industryGroup" + ", I." + "industrySubGroup" + ", I." + "custom" + " FROM " + "Industry" + " I JOIN " + underlyingSql + " D ON (I." + "conId" + " = D." + "underId" + ") WHERE D." + "conId" + " = ? ORDER BY " + "industrySector" + ", " + "industryGroup" + ", " + "industrySubGroup"
         );
         selectGroupsByConIdStmt.setInt(1, id.getConid());
         rs = selectGroupsByConIdStmt.executeQuery();
         while (rs.next())
         {
            IndustryGroup ind = new IndustryGroup(rs.getString("industrySector"), rs.getString("industryGroup"), rs.getString("industrySubGroup"));
            list.add(ind);
         }
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
      }
      return list;
   }

   public Set<ContractID> getContractIds(IndustryGroup group)
   {
      Set<ContractID> set = new HashSet();
      ResultSet rs = null;
      PreparedStatement stmt = null;
      try
      {
         StringBuilder sb = new StringBuilder();
         List<String> params = new ArrayList<String>();
         // The SQL is built on each call because group and subgroup are optional filters. params
         // collects the bound values in the same order as their placeholders.
         sb.append("SELECT DISTINCT ").append("conId");
         sb.append(" FROM ").append("Industry").append(" WHERE ").append("industrySector").append(" = ? ");
         params.add(group.getSector());
         // Example: a group whose group part is "any" but whose subgroup is specific gives "sector
         // = ? AND subgroup = ?", with the sector at index 1 and the subgroup at index 2.
         boolean is = group.isAnyGroup();
         if (!is)
         {
            sb.append("AND ").append("industryGroup").append(" = ? ");
            params.add(group.getGroup());
         }
         is = group.isAnySubgroup();
         if (!is)
         {
            sb.append("AND ").append("industrySubGroup").append(" = ? ");
            params.add(group.getSubgroup());
         }
         // A new statement is made for each call and closed both here and in the finally block.
         // Unlike the prepared lookups, this query has no conId > 0 filter.
         stmt = database.getConnection().prepareStatement(sb.toString());
         for (int index = 0; index < params.size(); index++)
            stmt.setString(index + 1, params.get(index));
         rs = stmt.executeQuery();
         while (rs.next())
         {
            set.add(new ContractID(rs.getInt(1)));
         }
         stmt.close();
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
         DbUtils.close(stmt);
      }
      return set;
   }

   public List<IndustryEntry> loadGroups(int column, OS order)
   {
      List<IndustryEntry> list = new ArrayList();
      Statement stmt = null;
      ResultSet rs = null;
      try
      {
         StringBuilder sb = new StringBuilder();
         sb.append("SELECT I.").append("id").append(",  I.").append("conId").append(",  I.").append("industrySector");
         sb.append(", I.").append("industryGroup").append(", I.").append("industrySubGroup").append(", I.").append("custom").append(", D.DESCRIPTION").append(" FROM ");
         sb.append("Industry");
         sb.append(" I JOIN ").append(underlyingSql).append(" D ON (I." + "conId" + " = D." + "conId" + ") ");
         // ORDER BY cannot take a bound column, so the SQL is put together from fixed fragments
         // and run as a plain Statement. With OS.NONE the rows come back in database order.
         if (order != OS.NONE)
         {
            sb.append("ORDER BY ");
            // Columns 2, 3 and 4 sort by sector, group and subgroup; every other column value,
            // including 0 and 1, sorts by description.
            switch (column)
            {
               case 2: 
                  sb.append(" I.").append("industrySector");
                  break;
               case 3: 
                  sb.append(" I.").append("industryGroup");
                  break;
               case 4: 
                  sb.append(" I.").append("industrySubGroup");
                  break;
               default: 
                  sb.append(" D.").append("DESCRIPTION");
            }
            // The enum constant's name is appended verbatim as the sort direction, so it must be a
            // keyword the SQL accepts.
            sb.append(" ").append(order.name());
         }
         stmt = database.getConnection().createStatement();
         rs = stmt.executeQuery(sb.toString());
         readGroups(list, rs);
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
         DbUtils.close(stmt);
      }
      return list;
   }

   public List<IndustryGroup> getPortfolioGroups(String portfolio, TabCategory category)
   {
      List<IndustryGroup> series = new ArrayList();
      ResultSet rs = null;
      // Each portfolio category has its own cached statement. The first call for a category
      // prepares it, and getStatement is called again afterwards to pick up the newly set field.
      PreparedStatement statement = getStatement(category);
      // prepared lazily for the requested category
      if (statement == null)
      {
         try
         {
            switch (category)
            {
               // Group view: joins industry rows to the EquityRiskStore table on the underlying
               // id, limited to positions of the named portfolio.
               case PortfolioByIndustryGroup: 
                  portfolioGroupsStmt = database.getConnection().prepareStatement("SELECT DISTINCT " + "industrySector" + ", " + "industryGroup" + ", " + "industrySubGroup" + " FROM " + "INDUSTRY" + " I JOIN " + EquityRiskStore.tableName + " R ON " + "I." + "conId" + " = " + "R." + "underId" + " WHERE " + "R." + "pfId" + " IN (SELECT " + "id" + " FROM " + "Portfolio" + " WHERE " + "portfolio" + " = ?) " + " ORDER BY " + "industrySector" + ", " + "industryGroup" + ", " + "industrySubGroup");
                  break;
               // Subgroup view: the same query, but over the StructuredRiskStore table.
               case PortfolioByIndustrySubGroup: 
                  portfolioSubGroupsStmt = database.getConnection().prepareStatement("SELECT DISTINCT " + "industrySector" + ", " + "industryGroup" + ", " + "industrySubGroup" + " FROM " + "INDUSTRY" + " I JOIN " + StructuredRiskStore.tableName + " R ON " + "I." + "conId" + " = " + "R." + "underId" + " WHERE " + "R." + "pfId" + " IN (SELECT " + "id" + " FROM " + "Portfolio" + " WHERE " + "portfolio" + " = ?) " + " ORDER BY " + "industrySector" + ", " + "industryGroup" + ", " + "industrySubGroup");
                  break;
               // Any other category prepares nothing, so the method returns an empty list.
               default:
                  break;
            }
         }
         catch (Exception ex)
         {
            LogWriter.Error(this, new Object[] {ex});
         }
         statement = getStatement(category);
      }
      if (statement != null)
         try
         {
            statement.setString(1, portfolio);
            rs = statement.executeQuery();
            while (rs.next())
            {
               series.add(new IndustryGroup(rs.getString(1), rs.getString(2), rs.getString(3)));
            }
         }
         catch (SQLException ex)
         {
            LogWriter.Error(this, new Object[] {portfolio, category, ex});
         }
         finally
         {
            DbUtils.close(rs);
         }
      return series;
   }

   private PreparedStatement getStatement(TabCategory category)
   {
      PreparedStatement stmt = null;
      // No default branch: every category other than the two portfolio ones yields null.
      switch (category)
      {
         case PortfolioByIndustryGroup: 
            stmt = portfolioGroupsStmt;
            break;
         case PortfolioByIndustrySubGroup: 
            stmt = portfolioSubGroupsStmt;
      }
      return stmt;
   }

   /**
    * Shared by loadGroups and getAssignments. The result set must contain the id, conId, the three
    * name columns, custom and DESCRIPTION, or getString and getLong throw.
    */
   private void readGroups(List<IndustryEntry> list, ResultSet rs)
      throws SQLException
   {
      while (rs.next())
      {
         long id = rs.getLong("id");
         ContractID conid = new ContractID(rs.getInt("conId"));
         String sector = rs.getString("industrySector");
         String group = rs.getString("industryGroup");
         String subgroup = rs.getString("industrySubGroup");
         String underlyingDescription = rs.getString("DESCRIPTION");
         boolean custom = rs.getBoolean("custom");
         IndustryEntry entry = new IndustryEntry(id, new Underlying(conid, underlyingDescription), custom);
         entry.setGroup(new IndustryGroup(sector, group, subgroup));
         list.add(entry);
      }
   }

   public List<IndustryEntry> getAssignments(ContractID id)
   {
      List<IndustryEntry> list = new ArrayList();
      ResultSet rs = null;
      try
      {
         // Rows come from selectByConIdStmt, so they are sorted by sector and include only
         // contracts that have a description row in D.
         selectByConIdStmt.setInt(1, id.getConid());
         rs = selectByConIdStmt.executeQuery();
         readGroups(list, rs);
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
      }
      return list;
   }

   public List<String> getSectors()
   {
      List<String> list = null;
      // The TreeSet removes duplicates and sorts. Database sectors (conId > 0 only) are merged
      // with cached standard sectors, so a sector whose rows were all deleted still appears while
      // it is cached.
      Set<String> set = new TreeSet();
      ResultSet rs = null;
      try
      {
         rs = selectSectorsStmt.executeQuery();
         while (rs.next())
         {
            set.add(rs.getString("industrySector"));
         }
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
      }
      // Example: the table holds Energy and Tech, and the cache also holds Finance; the result is
      // [Energy, Finance, Tech].
      for (IndustryGroup group : groupsByUnderlying.values())
      {
         set.add(group.getSector());
      }
      list = new ArrayList();
      list.addAll(set);
      return list;
   }

   public List<String> getSectorsFor(ContractID id)
   {
      Set<String> set = new TreeSet();
      ResultSet rs = null;
      try
      {
         // Unlike getSectors, this reads only the table and ignores the cache.
         selectSectorsByConIdStmt.setInt(1, id.getConid());
         rs = selectSectorsByConIdStmt.executeQuery();
         while (rs.next())
         {
            set.add(rs.getString("industrySector"));
         }
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
      }
      List<String> list = new ArrayList();
      list.addAll(set);
      return list;
   }

   public List<String> getUnassignedSectors(ContractID id)
   {
      // All known sectors minus those the contract already has. Example: all sectors {Energy,
      // Finance, Tech} and the contract has {Tech}, which gives the sorted list [Energy, Finance].
      Set<String> set = new TreeSet();
      set.addAll(getSectors());
      Set<String> assignedSet = new HashSet();
      assignedSet.addAll(getSectorsFor(id));
      for (String string : assignedSet)
      {
         set.remove(string);
      }
      List<String> list = new ArrayList();
      list.addAll(set);
      return list;
   }

   public List<String> getGroupNames(String sector)
   {
      List<String> list = null;
      Set<String> set = new TreeSet();
      ResultSet rs = null;
      try
      {
         selectGroupsStmt.setString(1, sector);
         rs = selectGroupsStmt.executeQuery();
         while (rs.next())
         {
            set.add(rs.getString("industryGroup"));
         }
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
      }
      // Cached standard groups are added only when their sector equals the argument exactly,
      // matching the database filter.
      for (IndustryGroup group : groupsByUnderlying.values())
      {
         boolean equals = group.getSector().equals(sector);
         if (equals)
            set.add(group.getGroup());
      }
      list = new ArrayList();
      list.addAll(set);
      return list;
   }

   public List<String> getSubGroupNames(String sector, String group)
   {
      Set<String> set = new TreeSet();
      ResultSet rs = null;
      try
      {
         selectSubGroupsStmt.setString(1, sector);
         selectSubGroupsStmt.setString(2, group);
         rs = selectSubGroupsStmt.executeQuery();
         while (rs.next())
         {
            set.add(rs.getString("industrySubGroup"));
         }
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
      }
      // A cached subgroup is added only when both its sector and its group match the arguments.
      for (IndustryGroup pl : groupsByUnderlying.values())
      {
         boolean equals = pl.getSector().equals(sector);
         if (equals)
            equals = pl.getGroup().equals(group);
         if (equals)
            set.add(pl.getSubgroup());
      }
      List<String> list = new ArrayList();
      list.addAll(set);
      return list;
   }

   public Map<ContractID, Integer> getContractCounts()
   {
      Map<ContractID, Integer> map = new HashMap();
      ResultSet rs = null;
      try
      {
         // Only contracts with conId > 0 and at least one row appear in the map. Contracts without
         // rows are absent, not mapped to 0.
         rs = countAllStmt.executeQuery();
         while (rs.next())
         {
            ContractID id = new ContractID(rs.getInt(1));
            Integer count = Integer.valueOf(rs.getInt(2));
            map.put(id, count);
         }
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(rs);
      }
      return map;
   }

   public void restoreAll()
   {
      Statement stmt = null;
      try
      {
         stmt = database.getConnection().createStatement();
         // Removes every row, custom ones included, then rebuilds the table from the cache alone.
         // After this call only standard assignments remain, each stored with custom false.
         stmt.execute("DELETE FROM " + "Industry");
         stmt.close();
         // If an insert fails, the loop stops with the SQLException, which is only logged; the
         // rows inserted before it stay.
         for (Map.Entry<Underlying, IndustryGroup> entry : groupsByUnderlying.entrySet())
         {
            IndustryGroup groupPl = (IndustryGroup)entry.getValue();
            insertStmt.setInt(1, ((Underlying)entry.getKey()).getContractId().getConid());
            insertStmt.setString(2, (groupPl == null? "" : groupPl.getSector()));
            insertStmt.setString(3, (groupPl == null? "" : groupPl.getGroup()));
            insertStmt.setString(4, (groupPl == null? "" : groupPl.getSubgroup()));
            insertStmt.setBoolean(5, false);
            insertStmt.executeUpdate();
         }
         setChanged();
         notifyObservers("RESTORED ALL");
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      finally
      {
         DbUtils.close(stmt);
      }
   }

   public boolean restore(ContractID conid)
   {
      boolean restored = false;
      try
      {
         // The contract's rows are deleted first, custom ones included. If no cached entry matches
         // the contract, the method returns false and the contract is left with no rows at all.
         deleteByConIdStmt.setInt(1, conid.getConid());
         deleteByConIdStmt.executeUpdate();
         for (Map.Entry<Underlying, IndustryGroup> entry : groupsByUnderlying.entrySet())
         {
            ContractID cijd = ((Underlying)entry.getKey()).getContractId();
            if (conid.equals(cijd))
            {
               IndustryGroup gp = (IndustryGroup)entry.getValue();
               insertStmt.setInt(1, ((Underlying)entry.getKey()).getContractId().getConid());
               insertStmt.setString(2, (gp == null? "" : gp.getSector()));
               insertStmt.setString(3, (gp == null? "" : gp.getGroup()));
               insertStmt.setString(4, (gp == null? "" : gp.getSubgroup()));
               insertStmt.setBoolean(5, false);
               insertStmt.executeUpdate();
               restored = true;
               setChanged();
               notifyObservers("RESTORED");
               // Only the first cached entry for this contract is reinserted, and observers are
               // notified only when a row was restored.
               break;
            }
            
         }
         
      }
      catch (SQLException ex)
      {
         LogWriter.Error(this, new Object[] {ex});
      }
      return restored;
   }

   public void removeStale()
   {
      // Drops cached assignments whose contract id is not among the database's contract ids, so
      // later restores and name lists stop including them. The table itself is not changed.
      Set<ContractID> keys = database.getContractIds();
      // Entries are collected first and removed afterwards, because removing from the map while
      // iterating its keySet would throw ConcurrentModificationException.
      Set<Underlying> toRemove = new HashSet();
      for (Underlying underl : groupsByUnderlying.keySet())
      {
         boolean contains = keys.contains(underl.getContractId());
         if (!contains)
            toRemove.add(underl);
      }
      Iterator<Underlying> iterator = toRemove.iterator();
      while (iterator.hasNext())
      {
         Underlying u = iterator.next();
         groupsByUnderlying.remove(u);
      }
   }
}
