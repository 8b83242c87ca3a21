package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.EmptyCheck;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.MarketScenario;
import com.solvirix.riskNav.model.tps.TabCategoryRules;
import com.solvirix.riskNav.util.CurrencyRates;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.ContractRiskITF;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskMeasureITF;
import riskfeed.api.RiskPositionITF;
import riskfeed.api.RiskScenarioITF;
import riskfeed.api.ScenarioRiskMeasureITF;
import riskfeed.api.ScenarioScalar.ScenarioType;

/**
 * The class is responsible for scenario risk management in RDMBS.
 * Updates of the scenario tables run on a dedicated updater thread.
 */
public class ScenarioRiskStore implements ConnectionProvider {

    private static final String UPDATER_THREAD_NAME = "RiskNav-ScenarioRisk-Updater";
    private final RiskDatabase manager;
    private Connection connection = null;

    private final MarginReportAction riskCache;
    private final ScenarioTable scenarioRisks;
    private final PortfolioRiskDao scenarioLookup;
    private final ExecutorService executor = createExecutor();
    private PreparedStatement sizeQuery = null;
    private final RiskNavHost context;

    /**
     * The constructor sets up the in-memory structures and creates the scenario table.
     *
     * @param mgr storage manager
     */
    public ScenarioRiskStore(RiskDatabase mgr) {
        this.manager = mgr;
        this.context = Messages.getObserver();
        this.scenarioRisks = new ScenarioTable(this);
        this.riskCache = new MarginReportAction(this);
        this.scenarioLookup = new PortfolioRiskDao("ScenarioRisk", RDBMS.RegularTableNames.Equity.getContractTable(),
                RDBMS.RegularTableNames.Equity.getContractView(), this);

        // The cache is enabled before the table is created, so its use does not wait on table
        // setup.
        riskCache.setEnabled(true);

        // line up the tables
        scenarioRisks.createTable();
    }

    /**
     * Prepares the statements of the scenario table and the size query.
     */
    public void prepareSizeQuery() {
        this.scenarioRisks.prepareStatements();
        try {
            // The statement is prepared once; existsInDb needs this to have run first and to have
            // succeeded.
            sizeQuery = getConnection().prepareStatement(
                    "SELECT size FROM ScenarioRisk WHERE "
                            + "conId = ? AND scenarioId = ? AND pfId IN "
                            + "(SELECT id FROM Portfolio WHERE "
                            + "portfolio = ?   AND "
                            + "account = ? AND "
                            + "clearing = ? AND model = ?)");
        } catch (SQLException e) {
            LogWriter.Error(this, e);
        }
    }

    /**
     * Sets the scenario id matching the price, volatility and interest rate of the scenario.
     * @param sc scenario to update
     * @return the supplied scenario object, or null if no scenario id was found
     */
    public MarketScenario applyScenarioSize(MarketScenario sc) {
        // The scenario id lookup runs even when checking is off, but the result is applied only
        // when checking is on; otherwise null is returned.
        boolean chk = RiskDatabase.isChecking();
        Integer kind = scenarioRisks.findScenarioId(sc.getPrice(), sc.getVolatility(), sc.getInterestRate());
        if (chk) {
            if (kind != null) {
                sc.setKind(kind);
                return sc;
            }
            LogWriter.Warn(this, "Invalid scenario", sc);
        }
        return null;
    }

    /**
     * Updates scenario risks of a portfolio.
     * @param name name of portfolio
     */
    public void updateScenarioRisks(String name) {
        updateScenarioRisks(name, null);
    }

    /**
     * Updates scenario risks of a portfolio on the updater thread.
     *
     * @param name name of the portfolio
     * @param pf portfolio, may be null
     */
    public void updateScenarioRisks(String name, Portfolio pf) {
        execute(new RemoveGlobalRisksTask(this, name, pf));
    }

    /**
     * Updates the converted values of the scenario risks of a position.
     * The update runs on the updater thread.
     *
     * @param pfName 	portfolio name
     */
    public void updateConversionChangedRisk(ContractID conId, RiskPositionITF pos, CurrencyRates fx, final String pfName) {
        final boolean chk = RiskDatabase.isChecking();
        if (chk) {
            // A null portfolio name cannot form a RiskKey, so the update is logged and skipped.
            if (pfName == null) {
                LogWriter.Info(this, "Skip updateConversionChangedRisk due to null portfolio name");
            } else {
                final ScenarioRiskMeasureITF underRisks = pos.getPositionScenarioRisk();
                if (underRisks != null) {
                    final AccountKey info = DbUtils.getAccountKey(pos);
                    final RiskKey key = new RiskKey(DbUtils.getComboConId(pos), pfName, info);
                    Double value = DbUtils.getConvertedValue(pos, fx);
                    int[] ids = underRisks.getAllScenarioIDs();

                    // The converted value applies to every scenario id of the position.
                    execute(new UpdatePnlValuesTask(this, ids, key, value));
                }
            }
        }
    }

    /**
     * Adds or updates risk data for a position and a portfolio.
     *
     * @param conId contract of the position
     * @param pos position
     * @param pfName 	portfolio name
     * @param emptyCheck passed on to the built rows
     * @param amendId id used to look up the underlying value and multiplier
     * @param tabCat tab category of the position
     * @param fx currency rates
     */
    public void updateSizeChangedRisk(ContractID conId, RiskPositionITF pos, final String pfName,
           final EmptyCheck emptyCheck, ContractID amendId, final TabCategory tabCat, CurrencyRates fx) {
        boolean skip = RiskDatabase.isSkipChecks();
        if (!skip) {
            final String name = pfName;
            if (name == null) {
                LogWriter.Info(this, "Skip updateSizeChangedRisk due to null portfolio name");
            } else {
                final ScenarioRiskMeasureITF underRisks = pos.getPositionScenarioRisk();
                if (underRisks != null) {
                    final boolean isOption = TabCategoryRules.matchesVolatilityCategory(
                            pos.getContractRisk().getContractParameter(), tabCat);

                    final BigDecimal size = pos.getPositionSize();
                    final Character right = (Character) pos.getContractRisk().getContractParameter()
                            .getExtendedAttribute(ContractParameterDescriptors.RIGHT);
                    final  Double histVol = (Double) pos.getContractRisk().getGenericUltimateUnderlyingRisk()
                            .getRiskMeasure().getExtendedAttribute(RiskMeasureDescriptors.HISTORICAL_VOLATILITY);
                    final Double twsHistVol = (Double) pos.getContractRisk().getRiskMeasure()
                            .getExtendedAttribute(RiskMeasureDescriptors.TWS_HISTORICAL_VOLATILITY);
                    final Double twsCloseHistVol = (Double) pos.getContractRisk().getRiskMeasure()
                            .getExtendedAttribute(RiskMeasureDescriptors.TWS_CLOSE_HISTORICAL_VOLATILITY);
                    final Double impVol = (Double) pos.getContractRisk().getRiskMeasure()
                            .getExtendedAttribute(RiskMeasureDescriptors.IMPLIED_VOLATILITY);
                    final Double closeVol = (Double) pos.getContractRisk().getRiskMeasure()
                            .getExtendedAttribute(RiskMeasureDescriptors.CLOSE_IMPLIED_VOLATILITY);

                    final Double impOptionVol = DbUtils.getOptionVolatility(pos.getContractRisk(),
                            RiskMeasureDescriptors.OPTION_IMPLIED_VOLATILITY, isOption);
                    final Double closeOptionVol = DbUtils.getOptionVolatility(pos.getContractRisk(),
                            RiskMeasureDescriptors.OPTION_CLOSE_VOLATILITY, isOption);

                    // underlying value, based on the underlying id
                    final Double undValue = DbUtils.getUnderlyingValue(
                            pos.getContractRisk().getGenericUltimateUnderlyingRisk().getRiskMeasure(), amendId);
                    final Double undMultiplier = ContractEntry.lookupDouble(amendId);

                    final Double value = DbUtils.getPortfolioValue(pos.getContractRisk(), name);
                    final Integer sign = DbUtils.getPositionSizeInt(pos);

                    final ScenarioRiskMeasureITF u = pos.getContractRisk().getGenericUltimateUnderlyingRisk()
                            .getScenarioRiskMeasure();
                    int contractType = DbUtils.getContractTypeId(pos, tabCat);
                    int contractTypeWeight = DbUtils.getContractTypeIndex(pos, tabCat);
                    // A missing underlying scenario measure is only logged; rows are still built
                    // with a null underlying.
                    if (u == null) {
                        LogWriter.Warn(this, "Unknown underlying risk scenarios (conId, underId)",
                                conId, contractType, tabCat);
                    }

                	final AccountKey info = DbUtils.getAccountKey(pos);
                    final RiskKey key = new RiskKey(DbUtils.getComboConId(pos), pfName, info);
                    final Double pnl = DbUtils.getConvertedValue(pos, fx);
                    Double cost = DbUtils.getPositionValue(pos);
                    Double positionSizeFut = null;
                    final Double marketPrice = DbUtils.getMarketPrice(pos);
                    // skip is always false inside this branch, so only futures get a size here.
                    if  (!skip) {
                        if (pos.getContractRisk().getContractParameter().getAssetType() == AssetType.FUT) {
                            positionSizeFut = pos.getPositionSizeDouble();
                        }
                    } else {
                        positionSizeFut = pos.getPositionSizeDouble();
                    }

                    ArrayList<ContractEntry> risks = buildPositionRisks(pos.getContractRisk(), key, underRisks, pnl, size, right,
                            contractType, contractTypeWeight, histVol, twsHistVol, twsCloseHistVol, impVol,
                            impOptionVol, closeVol, closeOptionVol, cost, sign, DbUtils.getMarketValue(pos),
                            positionSizeFut, u, false, emptyCheck, undValue, value, undMultiplier, tabCat, amendId,
                            marketPrice);

                    execute(new UpdateRiskItemsTask(this, risks));
                }
            }
        }
    }

    /**
     * Builds risk rows from the given scenario risks, registers their scenarios
     * and hands the rows to the updater thread.
     *
     * @param conId contract of the position
     * @param pos position
     * @param underRisks scenario risks to build the rows from
     * @param pfName portfolio name
     */
    public void resolveScenarioRisk(ContractID conId, RiskPositionITF pos, ScenarioRiskMeasureITF underRisks, final String pfName,
            EmptyCheck emptyCheck, final ContractID amendId, final TabCategory tabCat, CurrencyRates fx) {

        final boolean chk = RiskDatabase.isChecking();
        if (chk) {
            final String name = pfName;
            if (name == null) {
                LogWriter.Info(this, "Skip resolveScenarioRisk due to null portfolio name");
            } else {
                if (underRisks != null) {
                    final BigDecimal size = pos.getPositionSize();
                    final ContractRiskITF cr = pos.getContractRisk();
                    final ContractParameterITF cp = cr.getContractParameter();
                    final boolean isOption =  TabCategoryRules.matchesVolatilityCategory(cp, tabCat);
                    final Character right = (Character) cp.getExtendedAttribute(ContractParameterDescriptors.RIGHT);
                    final int pnlType = DbUtils.getContractTypeId(pos, tabCat);
                    final int contractTypeWeight = DbUtils.getContractTypeIndex(pos, tabCat);
                    final Double histVol = (Double) cr.getGenericUltimateUnderlyingRisk().getRiskMeasure()
                            .getExtendedAttribute(RiskMeasureDescriptors.HISTORICAL_VOLATILITY);
                    final RiskMeasureITF position = cr.getRiskMeasure();
                    final Double twsHistVola = (Double) position.getExtendedAttribute(RiskMeasureDescriptors.TWS_HISTORICAL_VOLATILITY);
                    final Double twsCloseHistVola = (Double) position.getExtendedAttribute(RiskMeasureDescriptors.TWS_CLOSE_HISTORICAL_VOLATILITY);
                    final Double impVola = (Double) position.getExtendedAttribute(RiskMeasureDescriptors.IMPLIED_VOLATILITY);
                    final Double closeVola = (Double) position.getExtendedAttribute(RiskMeasureDescriptors.CLOSE_IMPLIED_VOLATILITY);
                    final Double impOptionVola = DbUtils.getOptionVolatility(cr,
                            RiskMeasureDescriptors.OPTION_IMPLIED_VOLATILITY, isOption);
                    final Double closeOptionVola = DbUtils.getOptionVolatility(cr,
                            RiskMeasureDescriptors.OPTION_CLOSE_VOLATILITY, isOption);
                    // underlying value, based on the underlying id
                    final Double undValue = DbUtils.getUnderlyingValue(
                            cr.getGenericUltimateUnderlyingRisk().getRiskMeasure(), amendId);
                    final Double undMultiplier = ContractEntry.lookupDouble(amendId);
                    final Double value = DbUtils.getPortfolioValue(cr, name);
                    final Double marketPrice = DbUtils.getMarketPrice(pos);
                    final Integer sign = DbUtils.getPositionSizeInt(pos);

                    final ScenarioRiskMeasureITF u = cr.getGenericUltimateUnderlyingRisk()
                            .getScenarioRiskMeasure();

                    if (u == null) {
                        LogWriter.Warn(this, "Unknown underlying risk scenarios (conId, underId)", conId, pnlType);
                    }

                    final AccountKey info = DbUtils.getAccountKey(pos);
                    final RiskKey key = new RiskKey(DbUtils.getComboConId(pos), pfName, info);
                    final Double pnl = DbUtils.getConvertedValue(pos, fx);
                    final Double cost = DbUtils.getPositionValue(pos);
                    Double positionSizeFut = null;
                    if (cp.getAssetType() == AssetType.FUT) {
                        positionSizeFut = pos.getPositionSizeDouble();
                    }

                    ArrayList<ContractEntry> risks = buildPositionRisks(cr, key, underRisks, pnl, size, right,
                            pnlType, contractTypeWeight, histVol, twsHistVola, twsCloseHistVola, impVola,
                            impOptionVola, closeVola, closeOptionVola, cost, sign, DbUtils.getMarketValue(pos), positionSizeFut,
                            u, true, emptyCheck, undValue, value, undMultiplier, tabCat, amendId, marketPrice);

                    // The built rows go to a removal task on the resolve path.
                    execute(new RemoveRiskItemsTask(this, risks));
                }
            }
        }
    }

    /**
     * Builds one row per scenario that has risk metrics; CLS scenarios are left out.
     * @param key key of the position
     * @param scs scenario risks of the position
     * @param fields when set, the scenarios are registered in the scenario table
     * @param undRisks underlying scenario risks
     * @return rows of the position
     */
    private ArrayList<ContractEntry> buildPositionRisks(ContractRiskITF cr, final RiskKey key, 
            ScenarioRiskMeasureITF scs, Double pnl, BigDecimal size, Character right, int pnlType,
            int typeIndex, Double histVola, Double twsHistVola, Double twsCloseHistVola, Double impVola,
            Double impOptionVola, Double closeVola, Double closeOptionVola, Double cost, Integer sign,
            BigDecimal marketValue, Double positionSizeFut, ScenarioRiskMeasureITF undRisks, boolean fields, EmptyCheck emptyCheck,
            Double undPosValue, Double pfValue, Double undMultiplier, TabCategory category, ContractID conId, Double marketPrice) {
        boolean skip = RiskDatabase.isSkipChecks();
        ContractEntry r;
        int[] ids = scs.getAllScenarioIDs();
        // With skip checks only the first scenario id is processed, because the loop breaks after
        // one pass.
        boolean create = skip;
        ArrayList<ContractEntry> risks = new ArrayList<ContractEntry>();
        for (int i = 0, n = ids.length; i < n; i++) {
            int kind = ids[i];
            RiskScenarioITF v = scs.getRiskScenario(kind);
            // CLS scenarios are skipped unless checks are skipped.
            if (v.getScenarioType().equals(ScenarioType.CLS) && !skip) {
                continue;
            }
            RiskMeasureITF m;
            m = scs.getRiskMetrics(ids[i]);
            // Rows are built only for scenarios with risk metrics, except under skip checks where
            // m may be null.
            if (m != null || skip) {
                // Scenarios are registered only on the resolve path, where fields is true.
                if (!skip && fields) {
                    scenarioRisks.addScenario(v);
                }
                r = ContractEntry.create(cr, key, pnl, size, right, pnlType, typeIndex, histVola, twsHistVola, twsCloseHistVola,
                        impVola, impOptionVola, closeVola, closeOptionVola, cost, sign, marketValue, positionSizeFut,
                        undRisks, emptyCheck, kind, m, undPosValue, pfValue, undMultiplier, category,
                        conId, marketPrice);
                risks.add(r);
            }
            if (create) {
                break;
            }
        }
        return risks;
    }

    /**
     * @return single-thread executor running the updater thread
     */
    private ExecutorService createExecutor() {
        // One thread keeps table updates in submission order and lets the thread factory name the
        // thread that executeOnUpdater recognises.
        return Executors.newSingleThreadExecutor(new ScenarioRiskThreadFactory(this));
    }

    /**
     * For given key remove values from database
     * @param key key to group positions by
     */
    protected void removePosition(RiskKey key) {
        execute(new RemovePositionTask(this, key));
    }

    /**
     * Schedules an update for the given key on the updater thread.
     * @param key key for Risk Group
     */
    public void scheduleUpdate(RiskKey key) {
        execute(new AddPositionTask(this, key));
    }

    /**
     * Method checks if key exists in main database
     * @param key RiskKey to check
     * @return true if exists
     */
    public boolean existsInDb(RiskKey key) {
        ResultSet rs = null;
        try {
            // Parameter order follows the placeholders in the size query: conId, scenarioId,
            // portfolio, account, clearing, model.
            sizeQuery.setInt(1, key.getContractId().getConid());
            sizeQuery.setInt(2, key.getScenarioId());
            sizeQuery.setString(3, key.getPortfolio());
            sizeQuery.setString(4, key.getAccount());
            sizeQuery.setString(5, key.getClearingName2());
            sizeQuery.setString(6, key.getModel());
            sizeQuery.execute();
            rs = sizeQuery.getResultSet();
            // Only row existence matters; the size value itself is not read.
            boolean nonEmpty = rs.next();
            return nonEmpty;
        } catch (SQLException ex) {
            LogWriter.Error(this, ex);
            return false;
        } finally {
            // The prepared statement is reused across calls, so only the result set is closed.
            DbUtils.closeQuietly(rs);
        }
    }

    /**
     * @return the lookup result for the given scenario name
     */
    public boolean lookupScenario(String scenarioName) {
        return scenarioLookup.hasPositions(scenarioName);
    }

    /**
     * @return unique price scenario names, or null on a database error
     */
    public List<String> getPriceScenarios() {
        return queryScenarioNames("PRICE");
    }

    /**
     * @return unique volatility scenario names, or null on a database error
     */
    public List<String> getVolatilityScenarios() {
        return queryScenarioNames("VOLATILITY");
    }

    /**
     * @return unique interest rate scenario names, or null on a database error
     */
    public List<String> getInterestRateScenarios() {
        return queryScenarioNames("INTERESTRATE");
    }

    private List<String> queryScenarioNames(String column) {
        ResultSet rs = null;
        boolean chk = RiskDatabase.isChecking();
        Statement st = null;
        try {
            st = getConnection().createStatement();
            // The column name is concatenated into the SQL, so it must be one of the fixed names
            // passed by the callers above.
            st.execute("SELECT DISTINCT " + column + " FROM " + "Scenario");
            rs = st.getResultSet();
            List<String> l = new ArrayList<String>();
            while (rs.next()) {
                // With checking off the loop stops before adding anything, so an empty list is
                // returned.
                if (!chk) {
                    break;
                }
                l.add(rs.getString(1));
            }
            return l;
        } catch (SQLException ex) {
            LogWriter.Error(this, ex);
            // Null, not an empty list, signals a database error to the caller.
            return null;
        } finally {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(st);
        }
    }

    /**
     * Run addition of contracts
     * @param ids contracts to add
     */
    public void runWithNames(Set<String> ids) {
        executeOnUpdater(new AddContractsTask(this, ids));
    }

    /**
     * Run deletion of contracts on the updater thread.
     *
     * @param ids Set of ids to remove
     */
    public void runWithNamesBlocking(Set<String> ids) {
        executeOnUpdater(new RemoveContractsTask(this, ids));
    }

    public void execute(Runnable cmd) {
        boolean skip = RiskDatabase.isSkipChecks();
        ExecutorService s = this.executor;
        // With skip checks set the task is submitted even after shutdown; otherwise tasks arriving
        // after shutdown are dropped silently.
        if (skip || !s.isShutdown())
            s.execute(wrap(cmd));
    }

    public void executeOrRun(Runnable cmd) {
        boolean skip = RiskDatabase.isSkipChecks();
        ExecutorService s = this.executor;
        // Without skip checks a shut-down executor means the command runs synchronously on the
        // caller.
        if (!skip && s.isShutdown()) {
            // the executor is shut down, run on the calling thread
            cmd.run();
            return;
        }
        s.execute(cmd);
        // With skip checks the command is both queued and run here, so it executes twice.
        if (skip)
            cmd.run();
    }

    /**
     * Runs the command directly when called on the updater thread, otherwise queues it there.
     * @param cmd not null
     */
    public void executeOnUpdater(Runnable cmd) {
        boolean chk = RiskDatabase.isChecking();
        if (chk) {
            // Comparing the thread name lets a task already on the updater thread run inline,
            // since queuing behind itself on the single thread would wait for its own completion.
            if (!UPDATER_THREAD_NAME.equals(Thread.currentThread().getName()))
                execute(cmd);
            else
                cmd.run();
        }
        // After the checking branch handled the command, return; otherwise it is queued
        // unconditionally.
        if (chk)
            return;
        execute(cmd);
    }

    @Override
    public Connection getConnection() {
        boolean chk = !RiskDatabase.isSkipChecks();
        Connection c = connection;
        if (chk) {
            // The connection is opened lazily on first use and then reused; with skip checks the
            // cached value, possibly null, is returned as is.
            if (c == null)
                c = this.connection = RiskDatabase.openConnection();
            return c;
        }
        return c;
    }

    @Override
    public AccountIdResolver getContractSource() {
        return manager.getContractSource();
    }

    /**
     * Method waits till the queue is empty.
     */
    public void awaitTermination() {
        boolean chk = RiskDatabase.isChecking();
        ExecutorService s = this.executor;
        if (chk) {
            if (s.isShutdown())
                return;
        }
        // Waits at most 20 seconds for queued work; with checking on, an executor that is already
        // shut down returns at once.
        DbUtils.awaitTermination(s, 20L, TimeUnit.SECONDS);
    }

    /**
     * Shuts down the risk cache and clears the scenario table.
     */
    public void shutdownCaches() {
        riskCache.shutdown();
        scenarioRisks.clearAll();
    }

    /**
     * Puts the supplied action within {@link IgnoreIfShutdownTask}.
     * @param r user action
     * @return IgnoreIfShutdownTask with the supplied target
     */
    private Runnable wrap(Runnable r) {
        return new IgnoreIfShutdownTask(this, r);
    }

    static MarginReportAction getRiskCache(ScenarioRiskStore t) {
        return t.riskCache;
    }

    static RiskNavHost getContext(ScenarioRiskStore t) {
        return t.context;
    }
}
