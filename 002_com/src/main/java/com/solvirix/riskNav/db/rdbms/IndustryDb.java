/*
 * Stores industry classifications (sector, group and subgroup) per contract id in the Industry
 * table and keeps standard assignments in an in-memory map beside it. createTable builds the table
 * and prepareStatements readies the shared statements; until that has finished, addAssignment
 * hands its work to the dispatcher instead of writing. Reads join the table with the equity and
 * structured-product contract tables to attach a description. The sector, group and subgroup lists
 * merge table rows with the in-memory map. restoreAll and resetContract rewrite table rows from
 * that map. Each write notifies Observable listeners with a short string.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.IndustryGroupItem;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.RiskNavConstants;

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

/**
 * Listeners receive one of "Refresh GUI", "INSERT", "UPDATE", "DELETE", "RESTORED ALL" or
 * "RESTORED" as the notification argument, depending on which method changed the data.
 */
public class IndustryDb extends Observable {

   public static final String tableName = "Industry"; //$NON-NLS-1$
   private static final String idColumn = "id";
   private static final String conIdColumn = "conId";
   private static final String sectorColumn = "industrySector";
   private static final String groupColumn = "industryGroup";
   private static final String subGroupColumn = "industrySubGroup";
   private static final String customColumn = "custom";
   private static final String descriptionColumn ="DESCRIPTION";
   /**
    * Derived table of contract id, underlying id and description taken from both contract tables;
    * UNION drops rows repeated across or within them, and the inner joins that use it drop
    * industry rows whose conId appears in neither table.
    */
   private static final String contractSubquery = 
		   "(SELECT DISTINCT CONID, UNDERID, DESCRIPTION FROM " + TableNames.Equity.getContractTable() + 
		   " UNION SELECT DISTINCT CONID, UNDERID, DESCRIPTION FROM " + TableNames.StructuredProducts.getContractTable() +
		   ")";

   private RiskDatabase connections = null;
   /**
    * All statements below are prepared against the single connection returned at prepareStatements
    * time and reused by every call, so their parameters are overwritten on each use.
    */
   private PreparedStatement insertStmt = null;
   private PreparedStatement findIdStmt = null;
   private PreparedStatement deleteByConIdStmt = null;
   private PreparedStatement selectByIdStmt = null;
   private PreparedStatement countByConIdStmt = null;
   private PreparedStatement selectByConIdStmt = null;
   private PreparedStatement sectorsStmt = null;
   private PreparedStatement sectorsByConIdStmt = null;
   private PreparedStatement groupsStmt = null;
   private PreparedStatement subGroupsStmt = null;
   private PreparedStatement updateStmt = null;
   private PreparedStatement deleteStmt = null;
   private PreparedStatement countsStmt = null;
   /**
    * Prepared lazily by getSelectIndustriesStmt rather than in prepareStatements.
    */
   private PreparedStatement selectIndustriesStmt = null;
   /**
    * Per-category portfolio query, prepared on first use by getGroupsForPortfolio and cached here.
    */
   private PreparedStatement equityPortfolioStmt = null;
   private PreparedStatement structuredPortfolioStmt = null;
   /**
    * Standard (non-custom) assignments, one group per underlying: a later put for the same
    * underlying replaces the earlier group. These are merged into the sector, group and subgroup
    * lists and are the source that restoreAll and resetContract write back.
    */
   private Map<Underlying, IndustryGroup> groupsByUnderlying = null;
   /**
    * Becomes true only after every statement in prepareStatements has been prepared; any
    * SQLException leaves it false and leaves the remaining statements null.
    */
   private boolean prepared = false;

   public IndustryDb(RiskDatabase connections) {
      this.connections = connections;
      groupsByUnderlying = new HashMap<Underlying, IndustryGroup>();
   }

   /**
    * Drops and recreates the table. The unique index on (conId, industrySector) allows one row per
    * sector per contract; insertGroup and updateGroup recognise a violation by the index name
    * INDUSTRYSECTORCONID in the error message.
    */
   public void createTable() {
      DbUtils.recreateTable(this, connections,
              tableName,
              "DROP TABLE IF EXISTS " + tableName,
              "CREATE TABLE " + tableName +
      		" (" + idColumn + " IDENTITY not null, " +
      			conIdColumn + " INTEGER not null, " +
              sectorColumn + " VARCHAR(255), " + groupColumn + " VARCHAR(255), " +
              subGroupColumn + " VARCHAR(255), " + customColumn + " BOOLEAN )",
              "CREATE INDEX industryConId ON Industry(conId)",
              "CREATE UNIQUE INDEX industrySectorConId ON Industry(conId," + sectorColumn + ")");
   }

   /**
    * Must run before the query and update methods, which use these fields directly. Many of the
    * queries filter on conId > 0, so rows with a zero or negative contract id are ignored by the
    * sector, group, subgroup, count and hasSector lookups.
    */
   public void prepareStatements() {
      try {
         Connection conn = connections.getConnection();
         // The NULL fills the IDENTITY id column so the database generates it; the five parameters
         // are conId, sector, group, subgroup and custom, in that order.
         insertStmt = conn.prepareStatement("INSERT INTO " + tableName + " VALUES(NULL, ?, ?, ?, ?, ?)");
         findIdStmt = conn.prepareStatement("SELECT ID FROM " + tableName + " WHERE " +
        		 						conIdColumn + " = ? AND " + sectorColumn + " = ? AND " + conIdColumn + " > 0");
         countByConIdStmt = conn.prepareStatement("SELECT COUNT(ID) FROM " + tableName + " WHERE " + conIdColumn + " = ?");
         updateStmt = conn.prepareStatement("UPDATE " + tableName + " SET " +
        		 						sectorColumn + " = ?, " + groupColumn + " = ?," +
        		 						subGroupColumn + " = ?, " + customColumn + " = ? WHERE " +
                 						idColumn + " = ? ");
         deleteStmt = conn.prepareStatement("DELETE FROM " + tableName + " WHERE ID = ? ");
         // Rows for one contract, ordered by sector, each with the contract description from the
         // joined subquery, in the column layout readRows expects.
         selectByConIdStmt = conn.prepareStatement("SELECT " +
        		 "I." + idColumn +",  I." + conIdColumn + ",  I." + sectorColumn + ", " +
                 "I." + groupColumn + ", I." +	subGroupColumn + ", I." + customColumn + ", D." + descriptionColumn + " FROM " + tableName + " I" +
                 " JOIN " + contractSubquery + " D" +
        		 " ON (I." + conIdColumn + " = D.conId)" +
                 " WHERE I." + conIdColumn + " = ? ORDER BY I." + sectorColumn);
         selectByIdStmt = conn.prepareStatement("SELECT I." + idColumn + ",  I." +  conIdColumn + ",  I." +  sectorColumn + ", "  +
                                                 "I." +  groupColumn + ", I." +  subGroupColumn + ", I." +  customColumn + ", D." + descriptionColumn + 
                                                 " FROM " + tableName + " I JOIN " +
                                                 contractSubquery + " D" +
                		 						" ON (I." + conIdColumn + " = D.conId)" +
                                                 " WHERE I.ID = ?");
         sectorsStmt = conn.prepareStatement("SELECT DISTINCT " + sectorColumn + " FROM " + tableName +
        		 						" WHERE " + conIdColumn + " > 0 " +
                                            " ORDER BY " + sectorColumn);
         sectorsByConIdStmt = conn.prepareStatement("SELECT DISTINCT " + sectorColumn + " FROM " + tableName +
 						" WHERE " + conIdColumn + " = ?" +
                          " ORDER BY " + sectorColumn);
         groupsStmt = conn.prepareStatement("SELECT DISTINCT " + groupColumn + " FROM " + tableName +
        		 			" WHERE " + sectorColumn + " = ? AND " + conIdColumn + " > 0 ORDER BY " + groupColumn);
         subGroupsStmt = conn.prepareStatement("SELECT DISTINCT " + subGroupColumn + " FROM " + tableName +
        		 				" WHERE " + sectorColumn + " = ? AND " + groupColumn + " = ? AND " + conIdColumn + "> 0" +
        		 				" ORDER BY " + subGroupColumn);
         deleteByConIdStmt = conn.prepareStatement("DELETE FROM " + tableName + " WHERE " + conIdColumn + " = ?");
         // One row per positive contract id, holding its number of industry rows.
         countsStmt = conn.prepareStatement("SELECT " + conIdColumn + ", COUNT(" + idColumn + 
                                            ") FROM " + tableName + " WHERE " + conIdColumn + " > 0 GROUP BY " + conIdColumn);

         prepared = true;
      } catch (SQLException ex) {
         LogWriter.Error(this, ex);
      }
   }

   /**
    * Signals listeners to refresh without any table change; package-private, so only callers in
    * this package can trigger it.
    */
   void notifyRefresh() {
      setChanged();
      notifyObservers("Refresh GUI");
   }

/**
    * Records an industry/sector assignment for a contract.
    * If the statements are not prepared yet, the assignment is posted as a task.
    * @param underlier The underlying for which the assignment must be made
    * @param industryGroup The industry/sector assignment
    * @param userProvided
    *           True if the assignment is a custom one. False if it is a
    *           standard assignment, which is also kept in memory
    * @param Linked True if a standard assignment must only be kept in memory
    *               and not written to the table.
    */
   public void addAssignment(Underlying underlier, IndustryGroup industryGroup, boolean userProvided, boolean Linked)
	{
	   // While RiskUpdater.getSentinel() returns non-null, the call records nothing, neither in
	   // the table nor in memory.
	   if (RiskUpdater.getSentinel() != null)
	   {
		    return;
	   }
      if (underlier == null)
      {	
	   	LogWriter.Error(this, "Missing underlying!");
	   	return;
      }
      if (industryGroup == null)
      {
  	   	LogWriter.Warn(this, "Missing industry!",underlier,userProvided ? "custom" : "factory",Linked ? "removedStandard":"keep standard");
	   	return;
      }
      // Before prepareStatements has succeeded, the same four arguments are wrapped in an
      // IndustryAddTask and posted to the connection dispatcher, and nothing is recorded now.
      if (!prepared)
      {
         connections.getDispatcher().post(new IndustryAddTask(this, underlier, industryGroup,userProvided,Linked));
         return;
      }
      // The table is written for a custom assignment, or for a standard one that is not Linked; a
      // standard Linked one stays only in memory. The hasSector check skips the insert when the
      // contract already has that sector, which avoids hitting the unique index.
      if (userProvided || !Linked)
      {
         if (!hasSector(underlier.getContractId(), industryGroup.getSector()))
            insertGroup(underlier, industryGroup, userProvided);
      }
      // Standard assignments are kept in memory whether or not they were written; custom ones
      // never are, so restoreAll and resetContract cannot bring them back.
      if (!userProvided)
         groupsByUnderlying.put(underlier, industryGroup);
   }

   /**
    * Returns an item with id -1 because the generated id is not read back; callers that need the
    * real id must reload it, for example through findByContract. A null group is stored as empty
    * strings, and selected is written to the custom column.
    */
   public IndustryGroupItem insertGroup(Underlying und, IndustryGroup industryGroup, boolean selected) {
      IndustryGroupItem igi = new IndustryGroupItem(-1L, und, selected);
      try {
    	// When RiskUpdater.getSentinel() returns non-null, neither the map nor parameter 1 is set
    	// here, and parameter 1 keeps whatever value was bound to insertStmt before.
    	if(RiskUpdater.getSentinel() == null)
    	{
        	// An unselected (standard) group is also remembered in memory, replacing any earlier
        	// group for this underlying.
        	if (!selected)
            	groupsByUnderlying.put(und, industryGroup);
        	insertStmt.setInt(1, und.getContractId().getConid());
    	}
         insertStmt.setString(2, industryGroup == null ? "" : industryGroup.getSector());
         insertStmt.setString(3, industryGroup == null ? "" :industryGroup.getGroup());
         insertStmt.setString(4, industryGroup == null ? "" : industryGroup.getSubgroup());
         insertStmt.setBoolean(5, selected);
         insertStmt.executeUpdate();
         setChanged();
         notifyObservers("INSERT");
         return igi;
      } catch (SQLException ex) {
         // With a non-null sentinel, every SQL failure is swallowed and null is returned without
         // logging.
         if(RiskUpdater.getSentinel() != null)
            return null;
         // A unique-index violation becomes an IllegalArgumentException naming the sector and
         // description, so callers must be ready to catch it. Other SQL errors are logged and give
         // null.
         if (ex.getMessage().indexOf("INDUSTRYSECTORCONID") > -1) {
            LogWriter.Warn(this, "duplicated sector definition", und.getContractId(), und.getDescription(), industryGroup);
            throw new IllegalArgumentException("Duplicated sector assignment (" + 
                                               (industryGroup == null ? "NULL" : industryGroup.getSector()) +
                                               ") for " + und.getDescription());
         }
         LogWriter.Error(this, ex);
         return null;
      } 
   }

   /**
    * Rewrites sector, group, subgroup and custom for the row with the item's id. A null group
    * writes empty strings, and the in-memory map is not touched.
    */
   public void updateGroup(IndustryGroupItem industryGroupItem) {
      try {
         IndustryGroup industryGroup = industryGroupItem.getIndustryGroup();
         updateStmt.setString(1, industryGroup == null ? "" : industryGroup.getSector());
         updateStmt.setString(2, industryGroup == null ? "" : industryGroup.getGroup());
         updateStmt.setString(3, industryGroup == null ? "" : industryGroup.getSubgroup());
         updateStmt.setBoolean(4, industryGroupItem.isSelected());
         updateStmt.setLong(5, industryGroupItem.getId());
         updateStmt.executeUpdate();
         setChanged();
         notifyObservers("UPDATE");
      } catch (SQLException ex) {
         // Same duplicate detection as insertGroup; the message dereferences the item's group, so
         // this path assumes that group is non-null.
         if (ex.getMessage().indexOf("INDUSTRYSECTORCONID") > -1) {
            Underlying und = industryGroupItem.getClearing();
            IndustryGroup g = industryGroupItem.getIndustryGroup();
            LogWriter.Warn(this, "duplicated sector definition", und.getContractId(), und.getDescription(), g);
            throw new IllegalArgumentException("Duplicated sector assignment (" + 
                                               g.getSector() +  ") for " + und.getDescription());
         }
         LogWriter.Error(this, ex);
      }    
   }

   /**
    * True when at least one row exists for this positive contract id and this sector. A
    * non-positive id, an SQL error or no match all give false.
    */
   public boolean hasSector(ContractID und, String sector) {
      boolean hasSector = false;
      ResultSet rs = null;
      try {
         findIdStmt.setInt(1, und.getConid());
         findIdStmt.setString(2, sector);
         findIdStmt.execute();
         rs = findIdStmt.getResultSet();
         hasSector = (rs != null && rs.next());
      } catch (SQLException ex) {
         LogWriter.Error(this, ex);
      } finally {
         DbUtils.close(rs);
      }
      return hasSector;
   }

   /**
    * Turns the row count into a flag: 2 rows give count 2, then 1, which returns true; 1 or 0 rows
    * give 0, which returns false. With a non-null sentinel the row is not read and false is
    * returned.
    */
   public boolean hasMultipleSectors(ContractID und) {
      int count = 0;
      ResultSet rs = null;
      try {
         countByConIdStmt.setInt(1, und.getConid());
         rs = countByConIdStmt.executeQuery();
         if (RiskUpdater.getSentinel() == null && rs.next()) {
            count = rs.getInt(1);
            count = count > 1 ? 1 : 0; //returns 1 if multiple 0 otherwise
         }
      } catch (SQLException ex) {
         LogWriter.Error(this, ex);
      } finally {
         DbUtils.close(rs);
      }
      return (count != 0);
   }

   /**
    * Removes only the table row with the item's id; a standard group for the same contract stays
    * in memory and reappears in the sector lists and after restoreAll.
    */
   public void deleteGroup(IndustryGroupItem industryGroupItem) {
      try {
         deleteStmt.setLong(1, industryGroupItem.getId());
         deleteStmt.executeUpdate();
         setChanged();
         notifyObservers("DELETE");
      } catch (SQLException ex) {
         LogWriter.Error(this, ex);
      }
   }

   /**
    * Returns null when no row has this id, or when its contract is missing from both contract
    * tables, since the inner join then yields no row.
    */
   public IndustryGroupItem findById(long id) {
      IndustryGroupItem igi = null;
      ResultSet rs = null;
      try {
         selectByIdStmt.setLong(1, id);
         rs = selectByIdStmt.executeQuery();
         if (rs.next()) {
        	ContractID conId = new ContractID(rs.getInt(IndustryDb.conIdColumn));
            String sector = rs.getString(IndustryDb.sectorColumn);
            String group = rs.getString(IndustryDb.groupColumn);
            String subGroup = rs.getString(IndustryDb.subGroupColumn);
            String desc = rs.getString(IndustryDb.descriptionColumn);
            boolean selected = rs.getBoolean(IndustryDb.customColumn);
            igi = new IndustryGroupItem(id, new Underlying(conId, desc), selected);
            igi.setIndustryGroup(new IndustryGroup(sector, group, subGroup));
         }
         rs.close();
      } catch (SQLException ex) {
    	  LogWriter.Error(this, ex);
      } finally {
         DbUtils.close(rs);
      }
      return igi;
   }
   
   /**
    * Unlike the other select queries, this one has no join to the contract tables, so it lists
    * rows even for contracts without a description. It is prepared on first call and reused
    * afterwards.
    */
   private PreparedStatement getSelectIndustriesStmt()
   throws SQLException
   {
       if(selectIndustriesStmt == null)
       {
    	   Connection conn = connections.getConnection();
           selectIndustriesStmt= conn.prepareStatement("SELECT " +
        		 						"I." + idColumn +",  I." +  conIdColumn + ",  I." +  sectorColumn + ", "  +
                                     "I." +  groupColumn + ", I." +  subGroupColumn + ", I." +  customColumn + 
                                     " FROM " + tableName + " I WHERE I." + conIdColumn +  " = ? ORDER BY "
                                     + sectorColumn + ", " + groupColumn + ", " +
                                     subGroupColumn);
       
       }
       return selectIndustriesStmt;
   }   
   
   /**
    * Returns a list of industries/sectors assigned to a contract
    * @param conId The contract Id
    * @return The list of IndustryGroup instances
    */
   
   public List<IndustryGroup> getGroups(ContractID conId)
   {
      List<IndustryGroup> groups = new ArrayList<IndustryGroup>();
      ResultSet rs = null;
      try
      {   
         PreparedStatement stmt = getSelectIndustriesStmt();
         stmt.setInt(1, conId.getConid());
         rs = stmt.executeQuery();
         while (rs.next()) 
         {
            IndustryGroup ig = new IndustryGroup(
                rs.getString(IndustryDb.sectorColumn),
                rs.getString(IndustryDb.groupColumn),
                rs.getString(IndustryDb.subGroupColumn));
            groups.add(ig);
            if(RiskUpdater.getSentinel() != null)
         	   break;
         }
      }
      catch (SQLException ex){
    	  LogWriter.Error(this, ex);}
      finally {
         DbUtils.close(rs);
      }
      return groups;
   }   

   /**
    * Return the set of contract IDs that are members of the input
    * industry group object.
    * @param grp The {@code IndustryGroup} instance. It may
    * be undefined only for subgroup or group but not for sector.
    * @return The set of contract IDs that are members of the input
    * industry group object {@code grp}.
    */
   public Set<ContractID> getContractIds(IndustryGroup grp)
   {
	  Set<ContractID> uids = new HashSet<ContractID>();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      StringBuilder sb = new StringBuilder();
      List<String> params = new ArrayList<String>();
      boolean anySubgroup;
      try
      {
         sb.append("SELECT DISTINCT ").append(IndustryDb.conIdColumn);
         sb.append(" FROM ").append(tableName).append(" WHERE ");
         sb.append(IndustryDb.sectorColumn).append(" = ? ");
         params.add(grp.getSector());
         // With a non-null sentinel the group clause is skipped entirely, and the subgroup clause
         // then depends on isAnyGroup instead of isAnySubgroup.
         if(RiskUpdater.getSentinel() != null)
      	   anySubgroup = grp.isAnyGroup();
         else
      	{
	         if (!grp.isAnyGroup())
	         {
	     	    sb.append("AND ").append(IndustryDb.groupColumn).append(" = ? ");
	     	    params.add(grp.getGroup());
	         }
	         anySubgroup = grp.isAnySubgroup();
      	}
         if (!anySubgroup)
         {
            sb.append("AND ").append(IndustryDb.subGroupColumn).append(" = ? ");
            params.add(grp.getSubgroup());
         }
         // the industry names are bound as parameters, not spliced into the SQL text
         stmt = connections.getConnection().prepareStatement(sb.toString());
         // Parameters are bound in the order their clauses were appended; JDBC indexes start at 1,
         // hence i + 1.
         for (int i = 0; i < params.size(); i++)
            stmt.setString(i + 1, params.get(i));
         rs = stmt.executeQuery();
         while (rs.next())
         {
            uids.add(new ContractID(rs.getInt(1)));
            if(RiskUpdater.getSentinel() != null)
         	   break;
         }
         stmt.close();
      } catch (SQLException ex) {
          LogWriter.Error(this, ex);
      } finally {
    	  DbUtils.close(rs);
    	  DbUtils.close(stmt);    	  
      }
      return uids;
  }
   
   /**
    * Loads the list of underlyings sorted by the value of a specific column
    * @param column The column number: 2 sorts by sector, 3 by group, 4 by subgroup,
    * any other value by description.
    * @param order Sorting order (ASC, DESC or NONE for no sorting).
    * @return The underlyings as a list of {@code IndustryGroupItem} objects with
    * their industry attributes
    */
   public List<IndustryGroupItem> loadSorted(int column, AxisModelIf.OS order)
   {
      List<IndustryGroupItem> pos = new ArrayList<IndustryGroupItem>();
      ResultSet rs = null;
      Statement stmt = null;
      StringBuilder sb = new StringBuilder();
      try {
         sb.append("SELECT I.").append(IndustryDb.idColumn);
         sb.append(",  I.").append(IndustryDb.conIdColumn);
         sb.append(",  I.").append(IndustryDb.sectorColumn);
         sb.append(", I.").append(IndustryDb.groupColumn);
         sb.append(", I.").append(IndustryDb.subGroupColumn);
         sb.append(", I.").append(IndustryDb.customColumn);
         sb.append(", D.").append(IndustryDb.descriptionColumn);
         sb.append(" FROM ").append(tableName);
         sb.append(" I JOIN ").append(contractSubquery).append(" D") ;
         sb.append(" ON (I.").append(IndustryDb.conIdColumn).append(" = D.conId) ");
       	 if (order != AxisModelIf.OS.NONE)
       	 {
       	 sb.append("ORDER BY ");
        	 switch(column)
        	 {
        	 case 2:
        		 sb.append(" I.").append(IndustryDb.sectorColumn);
        		 break;
        	 case 3:
        		 sb.append(" I.").append(IndustryDb.groupColumn);
        		 break;
        	 case 4:
        		 sb.append(" I.").append(IndustryDb.subGroupColumn);
        		 break;
        	 default:
                 sb.append(" D.").append(IndustryDb.descriptionColumn);        			 
        	 }
        	 // The enum name is appended as the SQL direction keyword, so only constants whose
        	 // names are valid SQL directions can reach this line; NONE is excluded above.
        	 sb.append(" ").append(order.name());
       	 }
         stmt = connections.getConnection().createStatement();
         rs = stmt.executeQuery(sb.toString());
         readRows(pos, rs);
      } 
      catch (SQLException ex) {
    	LogWriter.Error(this, ex);}
      finally {
    	  DbUtils.close(rs);
    	  DbUtils.close(stmt);
      }
      return pos;
   }   
   
   /**
    * Retrieves the list of groups associated with a portfolio
    * @param portFolio The portfolio name
    * @param category The portfolio type
    * @return The list of {@code IndustryGroup} instances
    */
   public List<IndustryGroup> getGroupsForPortfolio(String portFolio, RiskNavConstants.TabCategory category)
   {
       List<IndustryGroup> groups = new ArrayList<IndustryGroup>();
      // The per-category statement is prepared on the first call and cached in equityPortfolioStmt
      // or structuredPortfolioStmt, so later calls only rebind the portfolio name.
      PreparedStatement pstmt = statementFor(category);
      if(pstmt == null)
      {
          try
          {
        	String psRisk = null;
            switch(category)
            {
            case Equity:
            	psRisk = TableNames.Equity.getRiskTable();
            	break;
            case StructuredProducts:
            	psRisk =TableNames.StructuredProducts.getRiskTable();
            	break;
            default:
            	break;
            	
            }
            if(psRisk != null)
            {
            pstmt = 
            connections.getConnection().prepareStatement("SELECT DISTINCT " +
                                                          IndustryDb.sectorColumn + ", " +
                                                          IndustryDb.groupColumn + ", "  + 
                                                          IndustryDb.subGroupColumn + " FROM INDUSTRY I JOIN " +
                                                          psRisk + " R ON I." +  IndustryDb.conIdColumn + 
                                                          " = R.underId WHERE R.pfId IN (SELECT id FROM " +
                                                          "Portfolio WHERE portfolio = ?)  ORDER BY " +  
                                                          IndustryDb.sectorColumn + ", " + IndustryDb.groupColumn + ", " +
                                                          IndustryDb.subGroupColumn);
        	  switch(category)
              {
              case Equity:
              	equityPortfolioStmt = pstmt;
              	break;
              case StructuredProducts:
              	structuredPortfolioStmt = pstmt;
              	break;
              	default:
              		break;
              }
            }
          }
          catch (Exception ex) 
          {
	          LogWriter.Error(this, ex);
          }
          // Re-reads the cache, so a failed prepare leaves pstmt null and the query is skipped,
          // returning an empty list.
          pstmt = statementFor(category);
      }
      if(pstmt != null)
      {
    	  ResultSet rs = null;
          try
          {
             pstmt.setString(1, portFolio);
             rs = pstmt.executeQuery();
             while (rs.next()) 
             {
                IndustryGroup ig = new IndustryGroup(rs.getString(1), rs.getString(2), rs.getString(3));
                groups.add(ig);
                // With a non-null sentinel, the list is returned as soon as its first row is
                // added.
                if(RiskUpdater.getSentinel() != null)
             	   return groups;
             }
          }
          catch (SQLException ex)
          {
        	  LogWriter.Error(this, portFolio, category, ex);
          } finally {
        	  DbUtils.close(rs);
          }
      }
      return groups;
   }
   
   /**
    * Maps a category to its cached portfolio statement; it gives null for other categories or
    * before the first prepare.
    */
   private PreparedStatement statementFor(RiskNavConstants.TabCategory category)
   {
	   PreparedStatement statement = null;
       switch(category)
       {
       case Equity:
       	statement = equityPortfolioStmt;
       	break;
       case StructuredProducts:
       	statement = structuredPortfolioStmt;
       	break;
       default:
       	break;
       }
       return statement;
   }
   /**
    * Reads industry group data from adatabase resultset into a list of {@code IndustryGroupItem}
    * @param pos The list of instances to populate
    * @param rs The database resultset
    * @throws SQLException
    */
   private void readRows( List<IndustryGroupItem> pos, ResultSet rs)
            throws SQLException
   {
      while (rs.next()) 
      {
          long id = rs.getLong(IndustryDb.idColumn);
          ContractID conId = new ContractID(rs.getInt(IndustryDb.conIdColumn));
          String sect = rs.getString(IndustryDb.sectorColumn);
          String grp = rs.getString(IndustryDb.groupColumn);
          String sgrp = rs.getString(IndustryDb.subGroupColumn);
          String desc = rs.getString(IndustryDb.descriptionColumn);
          boolean selected = rs.getBoolean(IndustryDb.customColumn);
          IndustryGroupItem item = new IndustryGroupItem(id, new Underlying(conId, desc),selected);
          IndustryGroup industry = new IndustryGroup(sect, grp, sgrp);
          item.setIndustryGroup(industry);
          pos.add(item);
          if(RiskUpdater.getSentinel() != null)
       	   break;
      }
   }
   
   /**
    * Reads stored industries/sectors for a given underlying.
    * @param conId The underlying id
    * @return The list of IndustryGroupItem with results
    */
   public List<IndustryGroupItem> findByContract(ContractID conId)
   {
      ArrayList<IndustryGroupItem> groups = new ArrayList<IndustryGroupItem>();
      ResultSet rs = null;
      try {
         selectByConIdStmt.setInt(1, conId.getConid());
         rs = selectByConIdStmt.executeQuery();
         readRows(groups, rs);
      } catch (SQLException ex) {
    	LogWriter.Error(this, ex);}
      finally 
      {
        DbUtils.close(rs);
      }
      return groups;
   }

   /**
    * Merges the table's sectors for positive contract ids with the sectors in the in-memory map;
    * the TreeSet removes duplicates and sorts. For example, table {Tech, Energy} and memory {Tech,
    * Utilities} give [Energy, Tech, Utilities].
    */
   public List<String> getSectors() {
      Set<String> sectSet = new TreeSet<String>();
      ResultSet rs = null;
      try {
         rs = sectorsStmt.executeQuery();
         while (rs.next())
         {
        	 sectSet.add(rs.getString(sectorColumn));
        	 if(RiskUpdater.getSentinel() != null)
        		 break;
         }
      } catch (SQLException ex) {
    	LogWriter.Error(this, ex);}
      finally {
         DbUtils.close(rs);
      }
      for (IndustryGroup grp : groupsByUnderlying.values())
      {
        sectSet.add(grp.getSector());
        if(RiskUpdater.getSentinel() != null)
     	   break;
      }
      List<String> sectors = new ArrayList<String>();
      sectors.addAll(sectSet);
      return sectors;
   }

   /**
    * Only table rows count here. There is no conId > 0 filter and no in-memory merge, so a
    * standard Linked assignment that was never written is not listed.
    */
   public List<String> getSectorsFor(ContractID cid) {
      Set<String> sectSet = new TreeSet<String>();
      ResultSet rs = null;
      try {
         sectorsByConIdStmt.setInt(1, cid.getConid());
         rs = sectorsByConIdStmt.executeQuery();
         while (rs.next())
         {
            sectSet.add(rs.getString(sectorColumn));
            if(RiskUpdater.getSentinel() != null)
        	   break;
         }
      } catch (SQLException ex) {
      LogWriter.Error(this, ex);
      }
      finally {
        DbUtils.close(rs);
      }
      List<String> sectors = new ArrayList<String>();
      sectors.addAll(sectSet);
      return sectors;
   }
 
   /**
    * All known sectors minus those stored for this contract. For example, all [Energy, Financial,
    * Tech] with [Tech] assigned gives [Energy, Financial].
    */
   public List<String> getUnassignedSectors(ContractID cid) {
      Set<String> sectSet = new TreeSet<String>();
      sectSet.addAll(getSectors());
      Set<String> assignedSectors = new HashSet<String>();
      assignedSectors.addAll(getSectorsFor(cid));
      for (String sect : assignedSectors)
      {
        sectSet.remove(sect);
        if(RiskUpdater.getSentinel() != null)
     	   break;
      }
      List<String> sectors = new ArrayList<String>();
      sectors.addAll(sectSet);
      return sectors;
   }

   /**
    * Distinct groups under one sector from positive-conId rows, plus groups of in-memory
    * assignments with the same sector, sorted without duplicates.
    */
   public List<String> getGroupsForSector(String sector) {
      Set<String> grpSet = new TreeSet<String>();
      ResultSet rs = null;
      try {
         groupsStmt.setString(1, sector);
         rs = groupsStmt.executeQuery();
         while (rs.next())
         {
            grpSet.add(rs.getString(groupColumn));
            if(RiskUpdater.getSentinel() != null)
         	   break;
         }
      } catch (SQLException ex) {
    	  LogWriter.Error(this, ex);
      }
      finally {
         DbUtils.close(rs);
      }
      for (IndustryGroup grp : groupsByUnderlying.values())
      {
         if (grp.getSector().equals(sector))
            grpSet.add(grp.getGroup());
         if(RiskUpdater.getSentinel() != null)
         	   break;
      }
      List<String> groups = new ArrayList<String>();
      groups.addAll(grpSet);
      return groups;
   }

   /**
    * Distinct subgroups for a sector and group pair, from positive-conId rows plus matching
    * in-memory assignments, sorted without duplicates.
    */
   public List<String> getSubGroupsFor(String sector, String group) {
      Set<String> sgrpSet = new TreeSet<String>();
      ResultSet rs = null;
      try {
         subGroupsStmt.setString(1, sector);
         subGroupsStmt.setString(2, group);
         rs = subGroupsStmt.executeQuery();
         while (rs.next())
         {
            sgrpSet.add(rs.getString(subGroupColumn));
            if(RiskUpdater.getSentinel() != null)
         	   break;
         }
      } catch (SQLException ex) {
    	LogWriter.Error(this, ex);}
      finally {
         DbUtils.close(rs);
      }
      for (IndustryGroup grp : groupsByUnderlying.values())
      {
         if (grp.getSector().equals(sector) && grp.getGroup().equals(group))
            sgrpSet.add(grp.getSubgroup());
         if(RiskUpdater.getSentinel() != null)
         	   break;
      }
      List<String> sgroups = new ArrayList<String>();
      sgroups.addAll(sgrpSet);
      return sgroups;
   }

   /**
    * Maps each positive contract id to its number of industry rows; a contract with no rows is
    * absent rather than mapped to zero.
    */
   public Map<ContractID, Integer> getContractCounts() {
      HashMap<ContractID, Integer> counts = new HashMap<ContractID, Integer>();
      ResultSet rs = null;
      try {
         rs = countsStmt.executeQuery();
         while (rs.next())
         {
            ContractID cid = new ContractID(rs.getInt(1));
            Integer countValue = rs.getInt(2);
            counts.put(cid, countValue);
            if(RiskUpdater.getSentinel() != null)
         	   break;
         }
      } catch (SQLException ex) {
    	LogWriter.Error(this, ex);}
      finally {
         DbUtils.close(rs);
      }
      return counts;
   }

   /**
    * Deletes every row, custom ones included, then reinserts each in-memory standard assignment
    * with custom false. Because the map holds one group per underlying, each underlying ends with
    * at most one row; if an insert fails after the delete, the remaining rows are not written.
    */
   public void restoreAll() {
      Statement delAllStmt = null;
      try {
         delAllStmt = connections.getConnection().createStatement();
         delAllStmt.execute("DELETE FROM " + tableName);
         delAllStmt.close();
         for (Map.Entry<Underlying, IndustryGroup> entry : groupsByUnderlying.entrySet())
         {
        	IndustryGroup grp = entry.getValue();
        	insertStmt.setInt(1, entry.getKey().getContractId().getConid());
        	insertStmt.setString(2, grp == null ? "" : grp.getSector());
        	insertStmt.setString(3, grp == null ? "" : grp.getGroup());             
        	insertStmt.setString(4, grp == null ? "" : grp.getSubgroup());
        	insertStmt.setBoolean(5, false);
        	insertStmt.executeUpdate();
        	if(RiskUpdater.getSentinel() != null)
         	   break;
         }
         setChanged();
         notifyObservers("RESTORED ALL");
      } catch (SQLException ex) {
    	LogWriter.Error(this, ex);
      }
      finally {
    	  DbUtils.close(delAllStmt);  
      }      
   }

   /**
    * Deletes all rows of the contract, then reinserts its in-memory standard group if one exists.
    * It returns true and notifies only in that case; otherwise the contract is left with no rows,
    * false is returned and no notification is sent.
    */
   public boolean resetContract(ContractID conId) {
      boolean reset = false;
      try {
         deleteByConIdStmt.setInt(1, conId.getConid());
         deleteByConIdStmt.executeUpdate();
         Underlying cdi;
         for (Map.Entry<Underlying, IndustryGroup> entry : groupsByUnderlying.entrySet())
         {
            // Stops at the first map entry for this contract id; more than one such entry is
            // possible only if different Underlying keys share a contract id.
            if (conId.equals((cdi = entry.getKey()).getContractId()))
            {
            	IndustryGroup grp = entry.getValue();
            	insertStmt.setInt(1, cdi.getContractId().getConid());
               	insertStmt.setString(2, grp == null ? "" : grp.getSector());
               	insertStmt.setString(3, grp == null ? "" : grp.getGroup());             
               	insertStmt.setString(4, grp == null ? "" : grp.getSubgroup());
               	insertStmt.setBoolean(5, false);
               	insertStmt.executeUpdate();
               	reset = true;
               	setChanged();
               	notifyObservers("RESTORED");
               	break;
            }		
            if(RiskUpdater.getSentinel() != null)
        	   break;

         }
      } catch (SQLException ex) {
    	LogWriter.Error(this, ex);
      }
      return reset;
   }

   /**
    * Removes in-memory assignments whose contract id is not in connections.getUnderlyingIds(); the
    * table is not touched. The stale keys are collected first and removed in a second pass,
    * because removing them while iterating over keySet would throw
    * ConcurrentModificationException.
    */
   public void pruneStale()
   {
      Set<ContractID> unds = connections.getUnderlyingIds();
      Set<Underlying> stale = new HashSet<Underlying>();
      Iterator<Underlying> is = groupsByUnderlying.keySet().iterator();
      while (is.hasNext())
      {
         Underlying und = is.next();
         if (!unds.contains(und.getContractId()))
            stale.add(und);
         if(RiskUpdater.getSentinel() != null)
      	   break;
      }
      is = stale.iterator();
      while (is.hasNext())
      {
         groupsByUnderlying.remove(is.next());
         if(RiskUpdater.getSentinel() != null)
      	   break;
      }      
   }   
}
