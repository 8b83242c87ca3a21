package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.mondrian.MondrianConnection;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.db.rdbms.TableNames;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mondrian.olap.CacheControl;
import mondrian.olap.Connection;
import mondrian.olap.MondrianProperties;

/**
 * <p>
 *  This Class manages the refresh of mondrian caches.
 * </p>
 * 
 */ 
public class RiskCacheManager {

    /**
     * Created lazily by getInstance and reset to null by destroyInstance; both are static
     * synchronized, so only one instance exists at a time.
     */
    private static RiskCacheManager       instance;
    private final boolean                 disableCaching;
    private final Set<Portfolio> fullRefreshSessions;
    private final Set<Portfolio> measureRefreshSessions;
    /**
     * Set by flushCaches and cleared only at the end of processPendingRefreshes, which runs later
     * through Messages.execute.
     */
    private boolean                       flushing;

    public static synchronized RiskCacheManager getInstance() {
        if (instance == null) instance = new RiskCacheManager();
        
        return instance;
    }

    /**
     * Clears the pending refresh sets and discards the current instance.
     */
    public static synchronized void destroyInstance() {
        if (instance == null) return;
        
        instance.fullRefreshSessions.clear();
        instance.measureRefreshSessions.clear();
        instance = null;
    }

    private RiskCacheManager() {
        // Read once at construction; a later change to the Mondrian property takes effect only
        // after destroyInstance and getInstance build a new instance.
        disableCaching = MondrianProperties.instance().DisableCaching.booleanValue();
        fullRefreshSessions = new HashSet<Portfolio>();
        measureRefreshSessions = new HashSet<Portfolio>();
    }

    /**
     * Clears the pending refresh sets and marks flushing as in progress, unless flushing is already in progress.
     */ 
    public synchronized void flushCaches() {
        // A second call while a flush is pending keeps the sets queued since the first call rather
        // than clearing them again.
        if (isFlushing() == false) {
            fullRefreshSessions.clear();
            measureRefreshSessions.clear();
            flushing = true;
        }
    }

    /** 
     * @return true if flushing is in progress
     */
    public synchronized boolean isFlushing() {
        return flushing;
    }

    /**
     * Adds the given session to the pending full reload set, if not already there.
     */
    public void queueFullCacheRefresh(final Portfolio session) {
        if (session == null) return;
        if (session.isDisposed() || session.isClosed()) return;

        // The disposed and closed checks run outside the lock, so a session can still close after
        // the check and before it is added.
        synchronized (this) {
            LogWriter.Debug(this, "needFullCacheRefresh", session.getName());
            fullRefreshSessions.add(session);
        }
    }

    /**
     * Adds the given session to the pending measure reload set, if not already there.
     */
    public void queueMeasureCacheRefresh(final Portfolio session) {
        if (session == null) return;
        if (session.isDisposed() || session.isClosed()) return;

        synchronized (this) {
            LogWriter.Debug(this, "needFullMeasureCacheRefresh", session.getName());
            measureRefreshSessions.add(session);
        }
    }

    /**
     * Adds the given session to the pending measure reload set, if the list of updated contracts is not empty and
     * is not already in the measure reload set.
     *
     */
    public void queueContractRefresh(
            final Portfolio session,
            final List<ContractID> updatedContracts) {
        if (session == null) return;
        if (session.isDisposed() || session.isClosed()) return;
        // An empty or null contract list queues nothing, so a call that updates no contracts never
        // causes a refresh.
        if (updatedContracts == null || updatedContracts.size() == 0) return;

        queueMeasureCacheRefresh(session);
    }

    /**
     * Adds the given session to the pending measure reload set, if the list of updated contracts is not empty and
     * is not already in the measure reload set.
     */
    public void queueContractMeasureRefresh(
            final Portfolio session,
            final List<ContractID> updatedContracts) {
        if (session == null) return;
        if (session.isDisposed() || session.isClosed()) return;
        if (updatedContracts == null || updatedContracts.size() == 0) return;

        queueMeasureCacheRefresh(session);
    }

    /**
     *  Schedules the processing of the pending cache refreshes.
     */
    public void scheduleRefresh() {
        // Runs asynchronously; sessions queued after this call but before processPendingRefreshes
        // takes the lock are still handled in that same pass.
        Messages.execute(this::processPendingRefreshes);
    }

    /**
     * Flush the measure cache for the given session.
     */
    public void forceMeasureRefresh(final Portfolio session) {
        if (session == null) return;
        if (session.isDisposed() || session.isClosed()) return;
        synchronized (this) {
            LogWriter.Debug(this, "forceMeasureCacheRefresh", session.getName());
            flushMeasureCache(session);

            // While flushing, the session no longer needs a pending measure refresh.
            if (isFlushing()) measureRefreshSessions.remove(session);
        }
    }

    /**
     * Reloads the full cache for the given session.
     */
    public void forceFullRefresh(final Portfolio session) {
        if (session == null) return;
        if (session.isDisposed() || session.isClosed()) return;

        synchronized (this) {
            LogWriter.Debug(this, "forceFullCacheRefresh", session.getName());
            // A full reload builds a new connection, so the pending measure refresh is dropped as
            // well as the full one.
            reloadFullCache(session);
            if (isFlushing()) {
                fullRefreshSessions.remove(session);
                measureRefreshSessions.remove(session);
            }
        }
    }

    /**
     * Reload full mondrian cache for the given session.
     *
     * @param session for which to refresh the cache
     */
    private void reloadFullCache(final Portfolio session) {  
        if (!hasPivotConnection(session)) return;    
        setupConnection(session);
    }

    /**
     *  flushes the explicit measure cache for the presented report
     * @param session The report on which we need to flush the measure cache
     */
    private void flushMeasureCache(final Portfolio session) {
        // When Mondrian caching is disabled there is no cache to flush, so the method returns
        // without touching the connection.
        if (disableCaching == true) return;
        if (hasPivotConnection(session)) {
            Connection connection = ((MondrianConnection) session.getPivotTable().getPivotConnection()).getMondrianConnection();
            if (connection != null) {
                LogWriter.Debug(this, "flush Whole Measure Cache", session.getName());
                // Flushes the schema first and then the schema cache, so the next query reads
                // measures from the database again.
                final CacheControl cacheControl = connection.getCacheControl(null);
                cacheControl.flushSchema(connection.getSchema());
                cacheControl.flushSchemaCache();
            } else {
                LogWriter.Warn(this, "Can't clear full measure cache, underlying mondrian connection doesn't exist!");
            }
        }
    }

    /**
     * @param session
     * @return false if close sequence already started on the given report, or if the pivot table is not ready
     */
    private boolean hasPivotConnection(final Portfolio session) {
        if (session.isDisposed() == true) return false;
        if (session.isClosed() == true) return false;
        if (session.getPivotTable() == null) return false;
        return (session.getPivotTable().getPivotConnection() != null);
    }


    /**
     * Replaces the pivot table's OLAP connection with a new one built from the session's category
     * tables; this is the whole of a full reload.
     */
    public synchronized void setupConnection(final Portfolio session) {
        if (session.isDisposed() == true) return;
        if (session.isClosed() == true) return;
        if (session.getPivotTable() == null) return;
            
        LogWriter.Debug(this, "Setup New Connection", session.getName());
        
        final CategoryTabs categoryTabs = session.getCategoryTabs();
        if (categoryTabs == null) return;
        
        final NavContext navContext = session.getNavContext();
        final TabModel tm = (navContext == null) ? null : navContext.getAccountModel();
        TabCategory category = (tm == null) ? null : tm.getCategory();
        // A missing navigation context, account model or category all fall back to Equity tables.
        if (category == null) category = TabCategory.Equity;//If no category, use equity.
        TableNames tables = TableNames.of(category);
        //For risk matrix report we switch to risk matrics.
        if (category == TabCategory.Equity) {
            final OsaPortfolio cs = categoryTabs.findVolatilityTab(category);
            if(cs != null && cs.isRiskMatrix()) tables = TableNames.RiskMatrix;
        }
        final String riskTable = tables.getRiskTable(session);
        PivotTable pipelineTable = session.getPivotTable();
        // Checked again because the pivot table is read a second time after the table names are
        // resolved.
        if (pipelineTable == null) return;
        pipelineTable.setPivotConnection(RiskDatabase.createOlapConnection(session.getName(),riskTable,tables.getContractTable(),category));
    }
    
    /**
     * The full lock is held for the whole pass, so no session can be queued while the pass runs.
     */
    private void processPendingRefreshes() {
        synchronized (this) {
            //Do the full cache refreshes first
            final Set<Portfolio> refreshedSessions = new HashSet<Portfolio>();
            if (fullRefreshSessions.size() > 0) {
                for (final Portfolio s : fullRefreshSessions) {
                    //No need to refresh closed reports
                    if (s.isClosed()) continue;

                    //Ensure we'll only do a full cache refresh, not a measure cache refresh, for sessions which have both flushes queued
                    measureRefreshSessions.remove(s);

                    //Refresh the session
                    reloadFullCache(s);
                    
                    refreshedSessions.add(s);
                }
            }

            if (measureRefreshSessions.size() > 0) {
                // These sets are not cleared at the end of the pass, so their entries stay until
                // flushCaches or a forced refresh removes them.
                for (final Portfolio s : measureRefreshSessions) {
                    //No need to refresh closed reports
                    if (s.isClosed() == true) continue;

                    //Refresh the session
                    flushMeasureCache(s);
                    
                    refreshedSessions.add(s);
                }
            }

            if (refreshedSessions.size() > 0) {
                for (final Portfolio s : refreshedSessions) {
                    if (s.isClosed() == true) continue;
                    // Every refreshed session is closed at the end, whichever kind of refresh it
                    // had.
                    s.close(true);
                }
            }

            //Reset the flag to false
            flushing = false;
        }
        LogWriter.Debug(this, "Session cloesing done");
    }
}
