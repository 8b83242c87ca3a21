/*
 * Turns a position's scenario risk into ContractEntry rows, one per scenario, and queues their
 * save or delete on a single-threaded executor. The same executor also takes record adds and
 * removals, contract set changes and portfolio-wide removals. Tasks sent through submit are
 * wrapped in ShutdownGuardTask, so they are skipped while host.isLoading() is true. One lazily
 * opened JDBC connection serves the size statement and the distinct scenario queries. The deleter
 * is started in the constructor and stopped in shutdown, and prepareSizeStatement must run before
 * containsRecord.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Flag;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskMeasureValues;
import com.solvirix.riskNav.model.PriceScenario;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanListener;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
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

public class ScenarioRiskUpdater implements ConnectionSource {
    /**
     * runOnUpdaterThread treats a current thread with exactly this name as the updater's worker
     * and runs tasks inline there.
     */
    private static final String THREAD_NAME = "RiskNav-ScenarioRisk-Updater";

    private final RiskDatabase database;
    /**
     * Package-visible so GlobalRiskRemovalTask can call it directly; getFacade returns the same
     * object.
     */
    final RiskMatrixDeleter deleter;
    private final PortfolioRiskDao portfolioDao;
    private final ScenarioDao scenarioDao;

    /**
     * Has one worker thread, so queued tasks run one at a time in the order they were submitted.
     */
    private final ExecutorService executor;

    /**
     * Null until the first getConnection call opens it, then reused for every later query.
     */
    private Connection connection = null;
    /**
     * Stays null until prepareSizeStatement succeeds, and containsRecord needs it set first.
     */
    private PreparedStatement sizeStatement = null;

    final RiskNavHost host;

    /** The equity tab's price-scan listener, handed on with the tab's listener (ContractCacheEquity.setListener) */
    private volatile PriceScanListener listener = PriceScanListener.NO_OP;

    /**
     * A null argument is stored as PriceScanListener.NO_OP, so the field never holds null; it is
     * volatile, so a value set on one thread is seen by others.
     */
    public void setListener(PriceScanListener listener) {
        this.listener = listener == null ? PriceScanListener.NO_OP : listener;
    }

    /**
     * Builds the executor first, then the scenario DAO and the deleter, both given this updater,
     * and the portfolio DAO for the RiskMatrix table. The deleter is marked active and the
     * scenario table is created before deleter.start() is called.
     */
    public ScenarioRiskUpdater(RiskDatabase database) {
        this.executor = createExecutor();
        this.database = database;
        this.host = Messages.getHost();
        this.scenarioDao = new ScenarioDao(this);
        this.deleter = new RiskMatrixDeleter(this);
        this.portfolioDao = new PortfolioRiskDao(TableNames.RiskMatrix);
        this.deleter.setActive(true);
        this.scenarioDao.createTable();

        deleter.start();
    }

    /**
     * Resets the scenario DAO's rows, then prepares the lookup that containsRecord runs; the
     * subquery finds the portfolio ids matching name, account, clearing and model. If preparing
     * fails, the error is logged and sizeStatement keeps its previous value, which is null on the
     * first call.
     */
    public void prepareSizeStatement() {
        scenarioDao.resetRows();
        String sql = "SELECT size FROM " + TableNames.RiskMatrix.getRiskTable() +
                " WHERE conId = ? AND scenarioId = ? AND pfId IN (SELECT id FROM " + "Portfolio" +
                " WHERE portfolio = ?   AND account = ? AND clearing = ? AND model = ?)";
        try {
            sizeStatement = getConnection().prepareStatement(sql);
        } catch (SQLException e) {
            LogWriter.Error(this, e);
        }
    }

    /**
     * Looks the scenario up by price, volatility and rate and, when an id is found, writes it into
     * the same object and returns that object. Without an id it returns null, logging a warning
     * when getSentinel() returns null, so callers must check the result.
     */
    public PriceScenario resolveId(final PriceScenario scenario) {
        int[] sentinel = RiskUpdater.getSentinel();
        Integer id = scenarioDao.findScenarioId(scenario.getPrice(), scenario.getVolatility(), scenario.getRate());
        if (sentinel == null) {
            if (id != null) {
                scenario.setId(id);
                return scenario;
            }

            LogWriter.Warn(this, "Invalid scenario", scenario);
        }
        return null;
    }

    public void removeGlobalRisks(String portfolio) {
        // Passes no Portfolio, so the task deletes and logs but changes no modified flag.
        removeGlobalRisks(portfolio, null);
    }

    public void removeGlobalRisks(final String portfolioKey, final Portfolio port) {
        // Only queues the removal; the positions are still stored when this returns.
        submit(new GlobalRiskRemovalTask(this, portfolioKey, port));
    }

    /**
     * Queues a ScenarioRiskTask carrying only the position's key, its conversion rate under
     * conversionRates and all its scenario ids. A null portfolio name is logged and skipped, and a
     * position without scenario risk queues nothing.
     */
    public void updateConversionChangedRisk(
            ContractID conId,
            RiskPositionITF position,
            CurrencyRates conversionRates,
            String portfolio) {
        int[] sentinel = RiskUpdater.getSentinel();
        if (sentinel == null) {
            if (portfolio == null) {
                LogWriter.Info(this, "Skip updateConversionChangedRisk due to null portfolio name");
                return;
            }
            ScenarioRiskMeasureITF scenarioRisk = position.getPositionScenarioRisk();
            if (scenarioRisk != null) {
                AccountScope scope = DbUtils.scopeOf(position);
                // The key takes its contract id from the position itself.
                ComboPositionKey key = new ComboPositionKey(DbUtils.contractIdOf(position), portfolio, 0, scope);
                Double conversionRate = DbUtils.conversionRateOf(position, conversionRates);
                int[] scenarioIDs = scenarioRisk.getAllScenarioIDs();

                submit(new ScenarioRiskTask(this, scenarioIDs, key, conversionRate));
            }
        }
    }

    /**
     * Gathers the position-level values once and builds one entry per scenario through
     * buildEntries with updateScenarios false, so no scenario row is saved. It then queues the
     * entries in a PendingSaveTask. A null portfolio name is logged and skipped, and a position
     * without scenario risk queues nothing.
     */
    public void updateSizeChangedRisk(ContractID conId, RiskPositionITF position, String portfolio, Flag flag,
                                      ContractID underId, TabCategory tabCategory, CurrencyRates currencyRates) {
        int[] sentinel = RiskUpdater.getSentinel();
        if (sentinel == null) {
            if (portfolio == null) {
                LogWriter.Info(this, "Skip updateSizeChangedRisk due to null portfolio name");
                return;
            }
            ScenarioRiskMeasureITF scenarioRisk = position.getPositionScenarioRisk();
            if (scenarioRisk != null) {
                ContractRiskITF contractRisk = position.getContractRisk();
                BigDecimal positionSize = position.getPositionSize();
                ContractParameterITF optionDetails = contractRisk.getContractParameter();
                Character right = optionDetails.getExtendedAttribute(ContractParameterDescriptors.RIGHT);
                boolean useTheoretical = TpsContract.usesTheoreticalPrice(contractRisk.getContractParameter(), tabCategory);

                int underlyingConId = DbUtils.underlyingConId(position, tabCategory);
                int positionIndex = DbUtils.positionIndexOf(position, tabCategory);

                RiskMeasureITF riskMeasure = contractRisk.getRiskMeasure();
                Double histOptionVol = RiskMeasureValues.getDoubleValue(contractRisk.getGenericUltimateUnderlyingRisk().getRiskMeasure(), RiskMeasureDescriptors.HISTORICAL_VOLATILITY);
                Double twsHistOptionVol = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.TWS_HISTORICAL_VOLATILITY);
                Double twsCloseHistOptionVol = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.TWS_CLOSE_HISTORICAL_VOLATILITY);
                Double impVol = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.IMPLIED_VOLATILITY);

                Double impVol2 = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.IMPLIED_VOLATILITY2);
                Double impVolVSIV = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.IMPLIED_VOLATILITY_VSIV);

                Double closeImpVol = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.CLOSE_IMPLIED_VOLATILITY);

                Double underlyingImpVol = RiskMeasureValues.getUnderlyingValue(contractRisk, RiskMeasureDescriptors.OPTION_IMPLIED_VOLATILITY, useTheoretical);

                Double underlyingCloseImpVol = RiskMeasureValues.getUnderlyingValue(contractRisk, RiskMeasureDescriptors.OPTION_CLOSE_VOLATILITY, useTheoretical);

                double size = DbUtils.sizeOf(position);
                ScenarioRiskMeasureITF underRisks = contractRisk.getGenericUltimateUnderlyingRisk().getScenarioRiskMeasure();
                // A missing underlying scenario risk is only logged; buildEntries still receives
                // null for it.
                if (underRisks == null) {
                    LogWriter.Warn(this, "Unknown underlying risk scenarios (conId, underId)", conId, underlyingConId, tabCategory);
                }

                AccountScope scope = DbUtils.scopeOf(position);
                ComboPositionKey key = new ComboPositionKey(DbUtils.contractIdOf(position), portfolio, 0, scope);
                Double conversionRate = DbUtils.conversionRateOf(position, currencyRates);
                Double marketValue = DbUtils.marketValueOf(position);
                BigDecimal multiplier = DbUtils.amountOf(position);

                Double futsize = null;
                Double midPrice = DbUtils.midPriceOf(position);
                // futsize stays null unless the contract is a future, in which case it holds the
                // position size as a double.
                if (optionDetails.getAssetType() == AssetType.FUT) {
                    futsize = position.getPositionSizeDouble();
                }
                Double cpMeasure = ContractEntry.measure(underId);
                Double underlyingProfitClosePx = DbUtils.priceForContract(contractRisk.getGenericUltimateUnderlyingRisk().getRiskMeasure(), underId);
                Double beta = DbUtils.betaOf(contractRisk, portfolio);

                ArrayList<ContractEntry> entries = buildEntries(contractRisk, key, scenarioRisk, conversionRate,
                        positionSize, right, underlyingConId, positionIndex,
                        histOptionVol, twsHistOptionVol, twsCloseHistOptionVol, impVol, impVol2, impVolVSIV,
                        underlyingImpVol, closeImpVol, underlyingCloseImpVol, marketValue, size, multiplier,
                        futsize, underRisks, false, flag, underlyingProfitClosePx, beta, cpMeasure, tabCategory,
                        underId, midPrice);
                submit(new PendingSaveTask(this, entries));
            }
        }
    }

    /**
     * Works like updateSizeChangedRisk, with three differences. It takes the scenario risk as an
     * argument. It passes updateScenarios true, so each scenario is saved through scenarioDao on
     * the calling thread while the entries are built. It ends with a PendingDeleteTask instead of
     * a save.
     */
    public void resolveScenarioRisk(ContractID conId,
            RiskPositionITF position,
            ScenarioRiskMeasureITF scenarioRisk,
            String portfolio, Flag flag, ContractID underId, TabCategory tabCategory, CurrencyRates currencyRates) {
        int[] sentinel = RiskUpdater.getSentinel();
        if (sentinel == null) {
            if (portfolio == null) {
                LogWriter.Info(this, "Skip resolveScenarioRisk due to null portfolio name");
                return;
            }
            if (scenarioRisk != null) {
                BigDecimal positionSize = position.getPositionSize();
                ContractRiskITF contractRisk = position.getContractRisk();
                ContractParameterITF optionDetails = contractRisk.getContractParameter();
                RiskMeasureITF riskMeasure = contractRisk.getRiskMeasure();

                boolean useTheoretical = TpsContract.usesTheoreticalPrice(optionDetails, tabCategory);
                Character right = optionDetails.getExtendedAttribute(ContractParameterDescriptors.RIGHT);
                int underlyingConId = DbUtils.underlyingConId(position, tabCategory);
                int positionIndex = DbUtils.positionIndexOf(position, tabCategory);

                Double histVol = RiskMeasureValues.getDoubleValue(contractRisk.getGenericUltimateUnderlyingRisk().getRiskMeasure(), RiskMeasureDescriptors.HISTORICAL_VOLATILITY);
                Double twsHistVol = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.TWS_HISTORICAL_VOLATILITY);
                Double twsCloseHistVol = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.TWS_CLOSE_HISTORICAL_VOLATILITY);
                Double impVol = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.IMPLIED_VOLATILITY);

                Double impVol2 = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.IMPLIED_VOLATILITY2);
                Double impVolVSIV = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.IMPLIED_VOLATILITY_VSIV);

                Double closeImpVol = RiskMeasureValues.getDoubleValue(riskMeasure, RiskMeasureDescriptors.CLOSE_IMPLIED_VOLATILITY);

                Double underlyingImpVol = RiskMeasureValues.getUnderlyingValue(contractRisk, RiskMeasureDescriptors.OPTION_IMPLIED_VOLATILITY, useTheoretical);

                Double underlyingCloseImpVol = RiskMeasureValues.getUnderlyingValue(contractRisk, RiskMeasureDescriptors.OPTION_CLOSE_VOLATILITY, useTheoretical);

                Double underlyingProfitClosePx = DbUtils.priceForContract(contractRisk.getGenericUltimateUnderlyingRisk().getRiskMeasure(), underId);

                Double cpMeasure = ContractEntry.measure(underId);

                Double beta = DbUtils.betaOf(contractRisk, portfolio);

                Double midPrice = DbUtils.midPriceOf(position);

                double size = DbUtils.sizeOf(position);
                ScenarioRiskMeasureITF underRisks = contractRisk.getGenericUltimateUnderlyingRisk().getScenarioRiskMeasure();
                if (underRisks == null) {
                    LogWriter.Warn(this, "Unknown underlying risk scenarios (conId, underId)", conId, underlyingConId);
                }

                AccountScope scope = DbUtils.scopeOf(position);
                ComboPositionKey key = new ComboPositionKey(DbUtils.contractIdOf(position), portfolio, 0, scope);
                Double conversionRate = DbUtils.conversionRateOf(position, currencyRates);
                Double marketValue = DbUtils.marketValueOf(position);
                BigDecimal multiplier = DbUtils.amountOf(position);

                Double futsize = null;
                if (optionDetails.getAssetType() == AssetType.FUT) {
                    futsize = position.getPositionSizeDouble();
                }

                ArrayList<ContractEntry> entries = buildEntries(contractRisk, key, scenarioRisk, conversionRate,
                        positionSize, right, underlyingConId, positionIndex,
                        histVol, twsHistVol, twsCloseHistVol, impVol, impVol2, impVolVSIV,
                        underlyingImpVol, closeImpVol, underlyingCloseImpVol, marketValue, size, multiplier,
                        futsize, underRisks, true, flag, underlyingProfitClosePx, beta, cpMeasure, tabCategory, underId, midPrice);
                // queued behind the database's update of the position (its contract row, which the rows' trigger reads)
                database.getDispatcher().post(() -> submit(new PendingDeleteTask(this, entries)));
            }
        }
    }

    /**
     * Makes one ContractEntry per scenario id of scenarioRisk, in the order getAllScenarioIDs
     * returns them; all entries share the same position-level values and differ in scenario id and
     * metrics. With getSentinel() null, ids {1, 2, 3}, where 2 is a close scenario and 3 has no
     * metrics, give a list with one entry, for id 1.
     */
    private ArrayList<ContractEntry> buildEntries(
            ContractRiskITF contractRisk, ComboPositionKey key, ScenarioRiskMeasureITF scenarioRisk,
            Double conversionRate, BigDecimal positionSize, Character right, int underlyingConId, int positionIndex,
            Double histOptionVol, Double twsHistOptionVol, Double twsCloseHistOptionVol, Double impVol, Double impVol2,
            Double impVolVSIV, Double underlyingImpVol, Double closeImpVol, Double underlyingCloseImpVol, Double marketValue,
            double size, BigDecimal multiplier, Double futsize, ScenarioRiskMeasureITF underlyingRisks, boolean updateScenarios,
            Flag flag, Double underlyingProfitClosePx, Double beta, Double cpMeasure, TabCategory tabCategory,
            ContractID underID, Double midPrice) {

        ArrayList<ContractEntry> entries = new ArrayList<>();

        int[] sentinel = RiskUpdater.getSentinel();
        int[] scenarioIDs = scenarioRisk.getAllScenarioIDs();
        for (int scenarioId : scenarioIDs) {
            RiskScenarioITF scenario = scenarioRisk.getRiskScenario(scenarioId);
            // close scenarios and scenarios without metrics produce no entry
            if (scenario.getScenarioType().equals(ScenarioType.CLS) && sentinel == null) continue;
            RiskMeasureITF riskMeasure = scenarioRisk.getRiskMetrics(scenarioId);
            if (riskMeasure == null && sentinel == null) continue;

            // The scenario row is saved before its entry is created, and on the calling thread
            // rather than the executor.
            if (sentinel == null && updateScenarios) {
                scenarioDao.saveScenario(scenario);
            }
            ContractEntry entry = ContractEntry.create(contractRisk, key, conversionRate, positionSize, right, underlyingConId,
                    positionIndex, histOptionVol, twsHistOptionVol, twsCloseHistOptionVol, impVol, impVol2, impVolVSIV,
                    underlyingImpVol, closeImpVol, underlyingCloseImpVol, marketValue, size, multiplier, futsize,
                    underlyingRisks, flag, scenarioId, riskMeasure, underlyingProfitClosePx, beta, cpMeasure,
                    tabCategory, underID, midPrice);
            entries.add(entry);
            if (sentinel != null) break;
        }
        return entries;
    }

    private ExecutorService createExecutor() {
        // UpdaterThreadFactory is given this updater to build the one worker thread.
        return Executors.newSingleThreadExecutor(new UpdaterThreadFactory(this));
    }

    protected void removeRecord(ComboPositionKey key) {
        // Queued, so the record is removed only when the worker reaches this task.
        submit(new RecordRemoveTask(this, key));
    }

    public void addRecord(final ComboPositionKey key) {
        submit(new RecordAddTask(this, key));
    }

    /**
     * Runs the statement from prepareSizeStatement with six parameters in SQL order and reports
     * whether any row matched; the size value itself is not read. An SQLException is logged and
     * gives false, and the result set is closed in the finally block on every path.
     */
    public boolean containsRecord(final ComboPositionKey key) {
        ResultSet results = null;
        try {
            sizeStatement.setInt(1, key.getContractId().getConid());
            // The key's leg index fills the scenarioId placeholder, and label, clearing name and
            // group name fill portfolio, clearing and model.
            sizeStatement.setInt(2, key.getLegIndex());
            sizeStatement.setString(3, key.getLabel());
            sizeStatement.setString(4, key.getAccount());
            sizeStatement.setString(5, key.getClearingName2());
            sizeStatement.setString(6, key.getGroupName());
            sizeStatement.execute();
            results = sizeStatement.getResultSet();
            return results.next();
        } catch (SQLException e) {
            LogWriter.Error(this, e);
        } finally {
            DbUtils.close(results);
        }
        return false;
    }

    public boolean hasPositions(String portfolio) {
        // Delegates to the portfolio DAO built for the RiskMatrix table.
        return portfolioDao.hasPositions(portfolio);
    }

    public List<String> getPrices() {
        // Each of the three getters passes one fixed column name of the Scenario table to
        // queryDistinct.
        return queryDistinct("PRICE");
    }

    public List<String> getVolatilities() {
        return queryDistinct("VOLATILITY");
    }

    public List<String> getInterestRates() {
        return queryDistinct("INTERESTRATE");
    }

    /**
     * Reads each value of one Scenario column as a string, in the order the database returns them.
     * An empty table gives an empty list, while an SQLException is logged and gives null, so
     * callers must tell the two apart. The result set and statement are closed, but the shared
     * connection stays open.
     */
    private List<String> queryDistinct(String column) {
        ResultSet results = null;
        Statement statement = null;

        int[] sentinel = RiskUpdater.getSentinel();
        try {
            statement = getConnection().createStatement();

            // The column name is joined into the SQL text, so it must be one of the fixed names
            // the three getters pass.
            String sql = "SELECT DISTINCT " + column + " FROM " + "Scenario";
            statement.execute(sql);
            results = statement.getResultSet();

            List<String> values = new ArrayList<>();
            while (results.next()) {
                if (sentinel != null) break;
                values.add(results.getString(1));
                if (sentinel != null) break;
            }
            return values;
        } catch (SQLException e) {
            LogWriter.Error(this, e);
        } finally {
            DbUtils.close(results);
            DbUtils.close(statement);
        }
        return null;
    }

    /**
     * Runs inline when already on the updater's thread, and is queued otherwise.
     */
    public void addContractIds(Set<String> conIds) {
        runOnUpdaterThread(new SetAddTask(this, conIds));
    }

    public void removeContractIds(Set<String> conIds) {
        runOnUpdaterThread(new SetRemoveTask(this, conIds));
    }

    /**
     * When getSentinel() returns null, a task sent after the executor is shut down is dropped
     * silently. Otherwise the task is wrapped in ShutdownGuardTask, so it is skipped if
     * host.isLoading() is true when the worker reaches it.
     */
    public void submit(Runnable command) {
        int[] sentinel = RiskUpdater.getSentinel();
        if (sentinel == null) {
            if (executor.isShutdown()) return;
        }
        executor.execute(guardShutdown(command));
    }

    /**
     * Unlike submit, the task is not wrapped, so it runs even while the host is loading. When
     * getSentinel() returns null and the executor is shut down, the task runs inline on the
     * caller's thread instead of being dropped.
     */
    public void submitOrRun(Runnable command) {
        int[] sentinel = RiskUpdater.getSentinel();
        if (sentinel == null) {
            if (executor.isShutdown()) {
                command.run();
                return;
            }
        }
        executor.execute(command);
        if (sentinel == null)
            return;
        command.run();
    }

    /**
     * When getSentinel() returns null, a task from the worker thread runs inline rather than being
     * queued behind the task that is running it, and a task from any other thread goes through
     * submit. The inline path has no ShutdownGuardTask around it.
     */
    public void runOnUpdaterThread(Runnable runnable) {
        int[] sentinel = RiskUpdater.getSentinel();
        if (sentinel == null) {
            if (!THREAD_NAME.equals(Thread.currentThread().getName())) {
                submit(runnable);
                return;
            }
            runnable.run();
        }
        if (sentinel == null)
            return;
        submit(runnable);
    }

    /**
     * When getSentinel() returns null, opens the connection on the first call and returns the same
     * object after that; if openConnection gives null, the next call tries again.
     */
    @Override
    public java.sql.Connection getConnection() {
        int[] sentinel = RiskUpdater.getSentinel();
        if (sentinel == null && connection == null) {
            connection = RiskDatabase.openConnection();
        }
        return connection;
    }

    @Override
    public ComboKeyLookup getPooledResource() {
        return database.getPooledResource();
    }

    /**
     * When getSentinel() returns null and the executor is already shut down, returns at once.
     * Otherwise it hands the executor to DbUtils.awaitTermination with a 20-second limit.
     */
    public void awaitTermination() {
        int[] sentinel = RiskUpdater.getSentinel();
        if (sentinel == null) {
            if (executor.isShutdown()) return;
        }
        DbUtils.awaitTermination(executor, 20L, TimeUnit.SECONDS);
    }

    /**
     * Stops the deleter, then clears the stored scenarios through the scenario DAO.
     */
    public void shutdown() {
        deleter.stop();
        this.scenarioDao.clearScenarios();
    }

    /** Moves the non-finite values of the portfolios' scenario rows into their NaN flags */
    public void loadKeys(Set<String> portfolios) {
        deleter.markNaNsForPortfolios(portfolios);
    }

    /** Takes the portfolios' scenario rows out of their NaN flags again */
    public void reloadKeys(Set<String> portfolios) {
        deleter.clearNaNsForPortfolios(portfolios);
    }

    /** Forgets the tracked scenario records and contracts (a removed portfolio's rows are gone) */
    public void reset() {
        deleter.reset();
    }

    /** The scenario-risk table writer the updater's tasks write through */
    static RiskMatrixDeleter getFacade(ScenarioRiskUpdater updater) {
        return updater.deleter;
    }

    private Runnable guardShutdown(Runnable makeGuarded) {
        // Each wrapped task gets its own ShutdownGuardTask holding this updater, whose host it
        // checks when it runs.
        return new ShutdownGuardTask(this, makeGuarded);
    }
}
