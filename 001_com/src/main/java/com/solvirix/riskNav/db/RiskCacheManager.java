/*
 * Collects pending cache refreshes per portfolio and applies them to each portfolio's Mondrian
 * OLAP connection. The request methods only add a portfolio to one of two sets, full or measure,
 * under the instance lock. flushPending drains both sets: full entries get a rebuilt connection
 * through reconnect, measure entries get their Mondrian schema cache flushed, and each touched
 * portfolio is then refreshed. The force methods do the same work at once instead of queuing. Most
 * branches depend on Portfolio.modeFlag() or stateFlag(), read once at the start of a call.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.mondrian.MondrianOlapConnection;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.ContractTable;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mondrian.olap.CacheControl;
import mondrian.olap.Connection;
import mondrian.olap.MondrianProperties;

public class RiskCacheManager
{
    /**
     * Lazily created singleton; getInstance creates it only when modeFlag is nonzero, and
     * otherwise returns whatever is stored, which may be null.
     */
    static private RiskCacheManager m_instance = null;
    static public synchronized RiskCacheManager getInstance() {
        if( Portfolio.modeFlag() != 0 ) {
            if (RiskCacheManager.m_instance == null) {
                RiskCacheManager.m_instance = new RiskCacheManager();
            }
        }
        return RiskCacheManager.m_instance;
    }
    
    /**
     * Drops the pending sets and the instance, so the next getInstance builds a fresh manager with
     * empty sets and re-reads DisableCaching; with nonzero mode and no instance it does nothing.
     */
    static public synchronized void reset() {
        if( Portfolio.modeFlag() != 0 ) {
            if( RiskCacheManager.m_instance == null ) {
                return;
            }
            RiskCacheManager.m_instance.fullRefreshPending.clear();
        }
        RiskCacheManager.m_instance.measureRefreshPending.clear();
        RiskCacheManager.m_instance = null;
    }
                           
    /**
     * Read once from MondrianProperties at construction; with nonzero mode a true value makes
     * flushMeasureCache do nothing.
     */
    private final boolean disableCaching;
    /**
     * Portfolios whose OLAP connection is rebuilt at the next flushPending; as a HashSet, repeated
     * requests for one portfolio collapse to one entry.
     */
    private final Set<Portfolio> fullRefreshPending;
    /**
     * Portfolios whose measure cache is flushed at the next flushPending; a portfolio also queued
     * for a full refresh is reconnected only, not flushed as well.
     */
    private final Set<Portfolio> measureRefreshPending;
    /**
     * Set by invalidate and cleared by flushPending; the force methods read it to decide whether
     * to drop pending entries.
     */
    private boolean invalidated;        // invalidation in progress
    
    private RiskCacheManager()
    {
        invalidated = false;
        disableCaching = MondrianProperties.instance().DisableCaching.booleanValue();
        fullRefreshPending = new HashSet<Portfolio>();
        measureRefreshPending = new HashSet<Portfolio>();
    }

    // drop all pending refreshes and mark the caches as invalidated
    public void invalidate()
    {
        // The mode is read before taking the lock; isInvalidated below re-enters the same monitor,
        // which Java allows.
        int mode = Portfolio.modeFlag();
        synchronized( this)
        {
            // Only the first call after a flush clears the sets; later calls change nothing until
            // flushPending resets the flag.
            if( mode != 0 && !isInvalidated()) {
                fullRefreshPending.clear();
                measureRefreshPending.clear();
                invalidated = true;
            }
        }
    }

    public boolean isInvalidated()
    {
        boolean rc;
        synchronized( this)
        {
            rc = invalidated;
        }
        return rc;
    }
    
    /**
     * With stateFlag zero, null, disposed and offline portfolios are ignored; otherwise only
     * disposed ones are. The portfolio is just queued, the reconnect happens in flushPending.
     */
    public void requestFullCacheRefresh( Portfolio pf)
    {
        int state = Portfolio.stateFlag();
        if( state == 0) {
            if( pf == null || pf.isDisposed() || pf.isOffline()) {
                return;
            }
        }
        else if( pf.isDisposed()) {
            return;
        }

        synchronized( this)
        {
            LogWriter.Debug(this, new Object[]{"needFullCacheRefresh", pf.getName()});
            fullRefreshPending.add( pf);
        }
    }
    
    /**
     * Same guards as requestFullCacheRefresh but keyed on modeFlag; queues a measure cache flush
     * for the portfolio.
     */
    public void requestFullMeasureCacheRefresh( Portfolio pf)
    {
        int mode = Portfolio.modeFlag();
        if( mode != 0) {
            if( pf == null || pf.isDisposed() || pf.isOffline()) {
                return;
            }
        }
        else if( pf.isDisposed()) {
            return;
        }

        synchronized( this)
        {
            LogWriter.Debug(this, new Object[]{"needFullMeasureCacheRefresh", pf.getName()});
            measureRefreshPending.add( pf);
        }
    }

    /**
     * The contract identities are not used: a non-empty list queues one whole-measure flush for
     * the portfolio and an empty list queues nothing, so a list of three IDs still adds a single
     * set entry.
     */
    public void requestRefreshForContracts( Portfolio pf, List<ContractID> cids)
    {
        int mode = Portfolio.modeFlag();
        if( mode != 0) {
            if( pf == null || pf.isDisposed() || pf.isOffline() || cids == null) {
                return;
            }
        }
        else if( pf.isDisposed()) {
            return;
        }
        // any changed contract leads to a full measure refresh
        if( cids.size() != 0) {
            requestFullMeasureCacheRefresh( pf);
        }
    }

    /**
     * Same checks and effect as requestRefreshForContracts.
     */
    public void requestMeasureRefreshForContracts( Portfolio pf, List<ContractID> cids)
    {
        int mode = Portfolio.modeFlag();
        if( mode != 0) {
            if( pf == null || pf.isDisposed() || pf.isOffline() || cids == null) {
                return;
            }
        }
        else if( pf.isDisposed()) {
            return;
        }
        // any changed contract leads to a full measure refresh
        if( cids.size() != 0) {
            requestFullMeasureCacheRefresh( pf);
        }
    }
    
    /**
     * Drains both sets inside the lock, so no request can add entries while they are iterated and
     * cleared; the draining only runs with stateFlag zero, but the invalidated flag is reset in
     * every case.
     */
    public void flushPending()
    {
        int state = Portfolio.stateFlag();

        synchronized(this)
        {
            Set<Portfolio> outdated = new HashSet<Portfolio>();            

            if( state == 0 ) {
                int size = fullRefreshPending.size();
                if( size > 0 ) {
                    // Example: full {A}, measure {A, B}; A is removed from the measure set and
                    // reconnected, then B alone is flushed, and outdated ends as {A, B}.
                    for( Portfolio p : fullRefreshPending )
                    {
                        measureRefreshPending.remove(p);
                        reconnect( p);
                        outdated.add( p);
                    }
                }

                size = measureRefreshPending.size();
                if( size > 0 ) {
                    for( Portfolio p : measureRefreshPending )
                    {
                        flushMeasureCache( p);
                        outdated.add( p);
                    }
                }

                // Both sets are cleared only after their loops, since removing from a set inside
                // its own for-each would throw ConcurrentModificationException.
                fullRefreshPending.clear();
                measureRefreshPending.clear();

                size = outdated.size();
                if( size > 0 ) {
                    for( Portfolio p : outdated ) {
                        // refresh every portfolio touched above
                        p.refresh( true);
                    }
                }
            }

            // Ends the invalidation so later requests are queued and kept again.
            invalidated = false;
        }

        LogWriter.Debug(this, new Object[]{"Session cloesing done"});
    }

    /**
     * Flushes the measure cache now instead of queuing; when invalidated with stateFlag zero, the
     * now redundant pending measure entry is removed.
     */
    public void forceMeasureRefresh( Portfolio pf)
    {
        int state = Portfolio.stateFlag();
        if( state == 0) {
            if( pf == null || pf.isDisposed() || pf.isOffline()) {
                return;
            }
        }
        else if( pf.isDisposed()) {
            return;
        }

        synchronized( this)
        {
            LogWriter.Debug( this, new Object[]{"forceMeasureCacheRefresh", pf.getName()});
            flushMeasureCache( pf);
            if( state == 0 && isInvalidated()) {
                measureRefreshPending.remove(pf);
            }
        }
    }

    /**
     * Rebuilds the connection now; when invalidated with stateFlag zero, both pending entries for
     * the portfolio are removed since the work is already done.
     */
    public void forceFullRefresh( Portfolio pf)
    {
        int state = Portfolio.stateFlag();
        if( state == 0) {
            if( pf == null || pf.isDisposed() || pf.isOffline()) {
                return;
            }
        }
        else if( pf.isDisposed()) {
            return;
        }

        synchronized( this)
        {
            LogWriter.Debug( this, new Object[]{"forceFullCacheRefresh", pf.getName()});
            reconnect( pf);
            if( state == 0 && isInvalidated()) {
                fullRefreshPending.remove(pf);
                measureRefreshPending.remove(pf);
            }
        }
    }

    /**
     * With stateFlag zero only a portfolio that already has an OLAP connection gets a new one;
     * with a nonzero flag setupConnection is always called.
     */
    private void reconnect( Portfolio pf)
    {
        if( Portfolio.stateFlag() != 0 || hasConnection( pf )) {
            setupConnection(pf);
        }
    }
    
    /**
     * With nonzero mode the flush is skipped when caching is disabled or the portfolio has no
     * connection; with mode zero it proceeds only when DisableCaching is true.
     */
    private void flushMeasureCache( Portfolio pf)
    {
        int mode = Portfolio.modeFlag();
        boolean flush = disableCaching;
        if( mode != 0 ) {
            if( flush) {
                return;
            }
            flush = hasConnection( pf);
        }
        if( !flush) {
            return;
        }

        MondrianOlapConnection olap =
                (MondrianOlapConnection) pf.getPivotTable().getOlapConnection();
        final Connection mconn = olap.getConnection();
        // With nonzero mode a missing Mondrian connection skips the flush and falls through to the
        // warning; after a successful flush that mode returns early.
        if( mconn != null || mode == 0 ) {
            if( mode != 0 ) {
                LogWriter.Debug(this, new Object[]{"flush Whole Measure Cache", pf.getName()});
            }

            // Drops this connection's schema from Mondrian's cache, then clears the whole schema
            // cache.
            CacheControl ctl = mconn.getCacheControl(null);
            ctl.flushSchema(mconn.getSchema());
            ctl.flushSchemaCache();
            if( mode != 0 ) {
                return;
            }
        }

        LogWriter.Warn(this, new Object[]{"Can't clear full measure cache, underlying mondrian connection doesn't exist!"});
    }

    /**
     * False for disposed portfolios and, with nonzero mode, for offline ones or those without a
     * pivot table; otherwise true when the pivot table holds an OLAP connection.
     */
    private boolean hasConnection( Portfolio pf)
    {
        int mode = Portfolio.modeFlag();
        if( pf.isDisposed() || (mode != 0 && pf.isOffline())) {
            return false;
        }
        PivotTable table = pf.getPivotTable();
        if( mode != 0 && table == null) {
            return false;
        }
        return table.getOlapConnection() != null;
    }

    /**
     * Chooses a tab category, fact table and cube from the portfolio's plot filter and installs a
     * new connection from RiskDatabase on the pivot table. It shares the instance lock, which
     * flushPending and the force methods already hold when they reach it through reconnect.
     */
    public synchronized void setupConnection( Portfolio pf)
    {
        int state = Portfolio.stateFlag();
        if( pf.isDisposed() || (state == 0 && pf.isOffline())) {
            return;
        }

        if( state == 0 ) {
            if( pf.getPivotTable() == null ) {
                return;
            }
            LogWriter.Debug( this, new Object[]{"Setup New Connection", pf.getName()});
        }
        
        CategoryTabs rd = pf.getRiskData();
        if( rd == null ) {
            return;
        }

        // Defaults used when there is no plot filter: the Equity category, the equity fact table
        // and the category's own cube.
        TabCategory riskCube = TabCategory.Equity;
        String factTable = ContractTable.equityTable;
        boolean success = false;

        final RiskNavContext ctx = pf.getContext();
        final TabModel filterCtl = ctx == null && state == 0 ? null : ctx.getPlotFilter();
        // the filter's current tab category selects the fact table and the cube
        if( filterCtl != null || state != 0) {
            TabCategory tabType = filterCtl.getTabCategory();
            // With stateFlag zero, a filter without a category falls back to Equity.
            if( tabType == null && state == 0) {
                tabType = TabCategory.Equity;
            }
            riskCube = tabType;
            
            if( state == 0 ) {
                // Here success means the chosen tab has pending risk; only Commodity, Forex,
                // MoneyMarket, VolatilityProducts and the default branch ask their tab, the others
                // fix it to false. Example: Forex with pending risk connects to ScenarioRisk over
                // the forex table.
                switch (tabType) {
                    case Bond:
                        success = false;
                        factTable = "Bond";
                        break;
                    case Commodity:
                        success = rd.getCommodityTab().hasPendingRisk();
                        factTable = ContractTable.commodityTable;
                        break;
                    case Forex:
                        success = rd.getForexTab().hasPendingRisk();
                        factTable = ContractTable.forexTable;
                        break;
                    case MoneyMarket:
                        factTable = ContractTable.moneyMarketTable;
                        success = rd.getMoneyMarketTab().hasPendingRisk();
                        break;
                    case StructuredProducts:
                        factTable = ContractTable.structuredProductsTable;
                        success = false;
                        break;
                    case VolatilityProducts:
                        factTable = ContractTable.volatilityProductsTable;
                        success = rd.getVolatilityTab().hasPendingRisk();
                        break;
                    case AllProducts:
                        factTable = "view_pfcontract";
                        success = false;
                        break;
                    case AllProductsMargin:
                    case MarginSensitivity: // the margin sensitivity report's contracts
                        factTable = "View_Margin_Contract";
                        success = false;
                        break;
                    default:
                        factTable = ContractTable.equityTable;
                        success = rd.getEquityTab().hasPendingRisk();
                        break;
                }
            }
            else {
                // only the categories listed above select the scenario cube here
                switch (tabType) {
                    // In this branch the fact table stays the equity table whatever the category;
                    // only the cube choice changes.
                    case Bond:
                    case Commodity:
                    case Forex:
                    case MoneyMarket:
                    case StructuredProducts:
                    case VolatilityProducts:
                    case AllProducts:
                    case AllProductsMargin:
                        success = true;
                        break;
                    default:
                        break;
                }
            }
        }

        // The category's own risk table is the cube unless success picks the ScenarioRisk cube.
        final String cubeName = com.solvirix.riskNav.db.rdbms.TableNames.of(riskCube).getRiskTable();
        PivotTable table = pf.getPivotTable();
        if( table == null && state == 0 ) {
            return;
        }
        // Example: Commodity with no pending risk gets the cube from TableNames.of(Commodity) over
        // the commodity fact table; the old connection on the table is replaced.
        table.setOlapConnection( RiskDatabase.createOlapConnection( pf.getName(),
                (success ? "ScenarioRisk" : cubeName), factTable, riskCube));
    }
}
