package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.solvirix.pivot.OlapConnection;
import com.solvirix.pivot.mondrian.MondrianConnection;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Flag;
import com.solvirix.riskNav.db.OrderIdGenerator;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.model.CannotResolveStore;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.OptStatistics;
import com.solvirix.riskNav.model.StockStatistics2;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.mondrian.mdx.VegaMdxBuilder;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.util.CurrencyRates;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import javax.sql.DataSource;

import riskenv.IaTraderIf.Pos;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.ContractRiskITF;
import riskfeed.api.IssuerITF;
import riskfeed.api.RiskMeasureValue;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;

/**
 * RDBMS implementation. Handles incoming data and stores it in an embedded RDBMS.
 */
public class RiskDatabase implements ConnectionSource, FlagRetriever, Destroyable {

	public static final boolean	DEBUG_ENABLED		= false;
	public static final String		PUBLIC_TYPE			= "PUBLIC";

	/**
	 * These resource lookups run during class initialisation. If a schema file is missing from the
	 * classpath, getResource returns null and toString throws, so the class fails to load at all.
	 */
	public static final String	riskNavigatorXml		= RiskDatabase.class.getClassLoader().getResource("com/solvirix/riskNav/RiskNavigator.xml").toString();		//$NON-NLS-1$
	public static final String	commodityAndVolProdsXml	= RiskDatabase.class.getClassLoader().getResource("com/solvirix/riskNav/CommodityAndVolProds.xml").toString();//$NON-NLS-1$
	public static final String	portfolioXml			= RiskDatabase.class.getClassLoader().getResource("com/solvirix/riskNav/Portfolio.xml").toString();			//$NON-NLS-1$
	public static final String	bondXml					= RiskDatabase.class.getClassLoader().getResource("com/solvirix/riskNav/Bond.xml").toString();				//$NON-NLS-1$
	public static final String	structuredProductXml	= RiskDatabase.class.getClassLoader().getResource("com/solvirix/riskNav/StructuredProduct.xml").toString();	//$NON-NLS-1$
	public static final String	moneyMarketXml			= RiskDatabase.class.getClassLoader().getResource("com/solvirix/riskNav/MoneyMarket.xml").toString();		//$NON-NLS-1$
	public static final String	forexXml				= RiskDatabase.class.getClassLoader().getResource("com/solvirix/riskNav/Forex.xml").toString();				//$NON-NLS-1$
	public static final String	onDemandVarXml			= RiskDatabase.class.getClassLoader().getResource("com/solvirix/riskNav/OnDemandVar.xml").toString();			//$NON-NLS-1$
	public static final String  onDemandMarginSensXml	= RiskDatabase.class.getClassLoader().getResource("com/solvirix/riskNav/OnDemandMarginSens.xml").toString();	//$NON-NLS-1$

	// embedded DB driver
	static {
		try {
			Class.forName("org.hsqldb.jdbcDriver");
		} catch (ClassNotFoundException e) {
			LogWriter.Error(RiskDatabase.class, "Can't find HSQLDB driver", e);
		}
	}

	static public String getCategoryXmlPath(RiskNavConstants.TabCategory tab) {
		String xmlPath;

		switch (tab) {
		case Bond:
			xmlPath = bondXml;
			break;
		case StructuredProducts:
			xmlPath = structuredProductXml;
			break;
		case MoneyMarket:
			xmlPath = moneyMarketXml;
			break;
		case Forex:
			xmlPath = forexXml;
			break;
		case OptionHedge:
		case PnL:
		case MarginNotes:
			xmlPath = portfolioXml;
			break;
		case VAR:
			xmlPath = onDemandVarXml;
			break;
		case MarginSensitivity:
			xmlPath = onDemandMarginSensXml;
			break;
		case Commodity:
		case VolatilityProducts:
			xmlPath = commodityAndVolProdsXml;
			break;
		case AlarmLog:
		case Blotter:
		default:
			xmlPath = riskNavigatorXml;
		}
		return xmlPath;
	}

	/**
	 * Creates the OLAP connection for the provided <code>portfolioName</code> and <code>category</code>
	 */
	static public OlapConnection createOlapConnection(String portfolioName, String portfolioTable, String contractDimTable,
			RiskNavConstants.TabCategory category) {
		String xmlPath = getCategoryXmlPath(category);

		// The Mondrian connection uses the same in-memory database name ("mem:risk") as
		// openConnection, so OLAP queries see the tables this class fills. The name must stay the
		// same in both places. The key=value pairs are joined with ';' and read by the dynamic
		// schema processor, so none of the names should contain ';'. For example, portfolio "P1",
		// fact table "T" and contract table "C" on the Bond tab give
		// "...;portfolioName=P1;factTable=T;contractDimensionTable=C;category=Bond".
		return new MondrianConnection(
				"org.hsqldb.jdbcDriver",
				"jdbc:hsqldb:mem:risk",
				"sa",
				"",
				xmlPath,
				"DynamicSchemaProcessor=com.solvirix.riskNav.mondrian.SchemaProcessor" +
				";DataSourceChangeListener=com.solvirix.riskNav.mondrian.DSChangeListener" +
				";" + "portfolioName=" + portfolioName +
				";" + "factTable=" + portfolioTable +
				";" + "contractDimensionTable=" + contractDimTable +
				";" + "category=" + category.name(), dataSource);
	}

	// DB connection used for all queries
	private Connection						dbConnection		= null;
	// main tables which hold the risk data
	private PortfolioRiskDao				forexTable			= null;
	private PortfolioRiskDao				equityTable			= null;
	private PortfolioRiskDao				commodityTable		= null;
	private PortfolioRiskDao				moneyMarketTable	= null;
	private PortfolioRiskDao				structuredProductsTable;
	private PortfolioRiskDao				bondTable;
	private PortfolioRiskDao				volatilityTable;
	private List<PortfolioRiskDao>			tables				= new ArrayList<>();
	// used to track combo keys by portfolio
	private ComboKeyLookup					tracker				= null;
	private ScenarioRiskUpdater				positionCache		= null;
	private IndustryRiskFacade				underlyingCache		= null;
	// toplevel update task queue
	private RiskUpdater						dispatcher			= null;
	// prepared on init, selects all underlying ids of the equity table
	private PreparedStatement				underlyingIdsQuery	= null;
	// selects the distinct combo keys of the portfolio table
	private PreparedStatement				comboKeyQuery		= null;

	// embedded DB connection
	private static final DataSource	dataSource	= new ConnectionDataSource();

	/**
	 * Creates a table loader
	 *
	 * @param name
	 *            - table name
	 * @return the given PortfolioRiskDao
	 */
	private PortfolioRiskDao createTable(TableNames name) {
		PortfolioRiskDao tab = new PortfolioRiskDao(name);
		tables.add(tab);

		destroyables.add(tab);

		return tab;
	}

	/**
	 * Adds observer
	 *
	 * @param o
	 *            observer
	 */
	public void addObserver(Observer o) {
		dispatcher.post(new ObserverRemovalTask(this, o));
	}

	/**
	 * Loads portfolio
	 *
	 * @param flush
	 *            - true to flush
	 */
	public void scheduleLoad(final boolean flush) {
		dispatcher.post(new Runnable() {
			@Override
			public void run() {
				loadData(flush);
			}
		});
	}

	/**
	 * Get combo keys (unique, order does not matter)
	 *
	 * @return combo keys
	 */
	public Set<String> getComboKeys() {
		Set<String> comboKeys = new HashSet<>();

		ResultSet rs = null;

		try {
			// The statement is prepared lazily on first use and then reused. If preparing it
			// fails, the error is logged and an empty set is returned, and the next call tries
			// again.
			if (comboKeyQuery == null) {
				String sql = "SELECT DISTINCT combokey FROM " + TableNames.Portfolio.getContractTable();

				comboKeyQuery = getConnection().prepareStatement(sql);
			}
			rs = comboKeyQuery.executeQuery();
			while (rs.next()) {
				String comboKey = rs.getString(1);

				comboKeys.add(comboKey);
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			// The result set is closed on every path. The prepared statement stays open for reuse.
			DbUtils.close(rs);
		}

		return comboKeys;
	}

	public IndustryRiskFacade getUnderlyingCache() {
		return underlyingCache;
	}

	public ScenarioRiskUpdater getPositionCache() {
		return positionCache;
	}

	public RiskUpdater getDispatcher() {
		return dispatcher;
	}

	/** The update queue, as the session's scheduler */
	public RiskUpdater getExecutor() {
		return getDispatcher();
	}

	/** The scenario risk writer, as the session's risk service */
	public ScenarioRiskUpdater getScenarioRiskStore() {
		return getPositionCache();
	}

	private Destroyables.Collector	destroyables	= Destroyables.newCollector();

	/**
	 * Constructor
	 */
	public RiskDatabase() {
		LogWriter.Info(this, "Creating new RDBMS");

		// open connection
		Connection dbConnection = getConnection();

		// create the LS function ('S' for negative sizes, else 'L')
		if (dbConnection != null) {
			// LS is created on the raw connection before any task that may query it. It is created
			// once per RiskDatabase. On a database that already has LS, the CREATE fails, and the
			// error is only logged, so construction goes on.
			try {
				dbConnection.
						createStatement().
						execute("CREATE FUNCTION LS(size NUMERIC) RETURNS VARCHAR(1) RETURN CASEWHEN(size < 0, 'S', 'L')");
			} catch (SQLException e) {
				LogWriter.Error(this, e);
			}
		} else {
			// Without a connection, construction stops here. Every table, the tracker and the
			// dispatcher stay null, and most public methods will then throw NullPointerException.
			LogWriter.Fatal(this, "Missing connection!");
			return;
		}

		tracker = new ComboKeyLookup(this);				// tracks combo keys by portfolio
		// hold the data for the different tabs
		forexTable = createTable(TableNames.Forex);
		equityTable = createTable(TableNames.Equity);
		commodityTable = createTable(TableNames.Commodity);
		moneyMarketTable = createTable(TableNames.MoneyMarket);
		structuredProductsTable = createTable(TableNames.StructuredProducts);
		volatilityTable = createTable(TableNames.VolatilityProducts);
		// Unlike the other tables, the bond table is built directly rather than through
		// createTable. So it is not in the tables list and is not handed to the destroyables
		// collector.
		bondTable = new PortfolioRiskDao(TableNames.Bond);
		dispatcher = new RiskUpdater(this);				// queue used for updates

		// run init task: creates the OLAP functions, loads the tracker and creates the caches
		dispatcher.post(() -> initialize(dbConnection));

		// reload all portfolios stored in DB
		scheduleLoad(false);
	}

	/**
	 * Registers the given entry in the bean pools
	 *
	 * @param riskEntry
	 *            basic risk entry
	 */
	private static void registerBean(final ContractEntry riskEntry) {
		EntryBeanPools.addBean(riskEntry);
	}

	/**
	 * Loads the portfolios from the DB
	 *
	 * @param ignoreErrors
	 *            - flag passed to the loader
	 */
	private void loadData(boolean ignoreErrors) {
		PortfolioLoader.load(ignoreErrors, getConnection());
	}

	static IndustryRiskFacade peekUnderlyingCache(RiskDatabase instance) {
		return instance.underlyingCache;
	}

	static ComboKeyLookup peekTracker(RiskDatabase instance) {
		return instance.tracker;
	}

	/**
	 * Initializes the OLAP functions, the tracker and the caches
	 *
	 * @param dbConnection
	 *            - connection underlying
	 */
	private void initialize(Connection dbConnection) {
		// create base functions for OLAP
		VegaMdxBuilder.createIbVrtFunction(dbConnection);
		VegaMdxBuilder.createVegaAdjustmentFunction(dbConnection);

		// initialize trackers and caches
		tracker.load();
		// The position cache is assigned before it is initialised, and before the underlying cache
		// is reloaded. registerComboKey may see a cache that is not yet initialised, because it
		// only checks for null.
		positionCache = new ScenarioRiskUpdater(this);
		underlyingCache = new IndustryRiskFacade(this);
		positionCache.prepareSizeStatement();
		underlyingCache.reload();

		try {
			// Only positive underlying ids are selected, so rows with an id of zero or below never
			// count as an underlying.
			underlyingIdsQuery = dbConnection.prepareStatement("SELECT DISTINCT underId FROM " +
					TableNames.Equity.getContractTable() + " WHERE underId > 0");
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		}
	}

	/**
	 * Registers the combo key of the given position and its underlyings for the category
	 *
	 * @param position
	 *            - position
	 * @param portfolioName
	 *            - name of portfolio
	 * @param contractDetail
	 *            - contract ID
	 * @param category
	 *            - category
	 */
	public void addCashOrForexPosition(RiskPositionITF position, String portfolioName,
			ContractID contractDetail, RiskNavConstants.TabCategory category) {
		ComboPositionKey comboKey = ComboPositionKey.fromPosition(position, portfolioName);

		registerComboKey(category, comboKey);
		dispatcher.postBondRemoval(contractDetail, category);

		ContractParameterITF parameter = position.getContractRisk().getContractParameter();
		if (!parameter.isDerivative()) {
			return;
		}
		ContractParameterITF underlying = parameter;
		// This walks the whole chain of underlyings and registers each one for the same category,
		// until getUnderlying returns null. Non-derivatives stop before the loop, so only the
		// contract itself is registered for them.
		while ((underlying = underlying.getUnderlying()) != null) {
			dispatcher.postBondRemoval(underlying.getConid(), category);
		}
	}

	/**
	 * Registers the combo key of the given row and the underlyings of its contract for the category
	 *
	 * @param row
	 *            - position row
	 * @param portfolioName
	 *            - name of portfolio
	 * @param category
	 *            - category
	 */
	public void addCashOrForexPosition(Underlying row, String portfolioName, RiskNavConstants.TabCategory category) {
		registerComboKey(category, ComboPositionKey.fromRow(row, portfolioName));
		dispatcher.postBondRemoval(row.getConid(), category);

		TpsRegistry registry = Messages.registry();
		// The contract registry may be missing, or may not know the conid. In both cases only the
		// combo key and the row's own conid are registered.
		TpsContract contract = registry == null ? null : registry.contract(row.getConid());
		if (contract == null) {
			return;
		}
		if (!contract.isDerivative()) {
			return;
		}
		TpsContract underlying = contract;
		while ((underlying = underlying.getUnderlying()) != null) {
			dispatcher.postBondRemoval(underlying.getConid(), category);
		}
	}

	/**
	 * Registers the combo key at the dispatcher and, for the equity and forex tabs, at the position cache
	 *
	 * @param category
	 *            - category
	 * @param comboKey
	 *            - combo key
	 */
	private void registerComboKey(RiskNavConstants.TabCategory category, ComboPositionKey comboKey) {
		dispatcher.postBondTabUpdate(comboKey, category);
		// Only Equity and Forex combo keys go into the position cache. The cache can still be null
		// before the init task has run, and then the key reaches the dispatcher only.
		if (category != RiskNavConstants.TabCategory.Equity && category != RiskNavConstants.TabCategory.Forex) {
			return;
		}
		ScenarioRiskUpdater cache = getPositionCache();
		if (cache != null) {
			cache.addRecord(comboKey);
		}
	}

	/**
	 * Adds a position
	 * 
	 * @param condition
	 * @param comboId
	 * @param position
	 * @param portfolioName
	 * @param isTws
	 * @param isNotMonitored
	 */
	public void addPosition(Condition condition, ContractID comboId, RiskPositionITF position,
			String portfolioName, boolean isTws, Flag isNotMonitored, CurrencyRates currencyRates) {
		if (position.getPositionRisk() == null) {
			LogWriter.Warn(this, "Missing position risk for bond", comboId, portfolioName);
			return;
		}
		ContractParameterITF parameter = position.getContractRisk().getContractParameter();
		dispatcher.postListRefresh(condition, parameter);

		// add position bond risk
		ComboPositionKey comboKey = new ComboPositionKey(DbUtils.getComboConId(position),
				portfolioName, 0, DbUtils.getPortfolioName(position));
		// This assumes the parameter carries an ISSUER attribute of type IssuerITF. Without one,
		// the cast or the getIssuerId call throws.
		BondRiskEntry bondRisk = BondRiskEntry.create(isNotMonitored,
				parameter.getExtendedAttribute(ContractParameterDescriptors.ISSUER).getIssuerId(),
				comboKey, position, isTws, currencyRates);
		dispatcher.postEntryBeanRelease(condition, bondRisk);
	}

	public void addPositionEntry(Condition condition, ContractID comboId, RiskPositionITF position,
			String portfolioName, boolean isTws, TabCategory category, Flag isNotMonitored,
			CurrencyRates currencyRates) {
		if (position.getPositionRisk() == null) {
			LogWriter.Warn(this, "Missing position risk", comboId, portfolioName);
			return;
		}
		if (portfolioName == null) {
			return;
		}

		String state = position.getExtendedAttribute(RiskPositionDescriptors.POSITION_STATUS);
		Double riskDouble = DbUtils.getRiskDouble(position, currencyRates);

		// A closed position reported by TWS is stored as a full risk entry. Every other position
		// only goes into the position summary.
		if (isTws && "CLOSED".equals(state)) {
			BigDecimal netValue = DbUtils.getNetValue(position);
			// add risk entry for closed position
			addPositionRisk(condition, position, portfolioName,
					DbUtils.getDoubleValue(position),
					netValue,
					position.getContractRisk().getRiskMeasure().getValue(),
					DbUtils.getExposure(position),
					riskDouble,
					category,
					isNotMonitored,
					TpsContract.forParameter(position.getContractRisk().getContractParameter(), category),
					currencyRates);
			return;
		}

		// The level argument is always 0 here. Two calls with the same combo conid and portfolio
		// names give keys for the same position.
		ComboPositionKey comboKey = new ComboPositionKey(DbUtils.getComboConId(position),
				portfolioName, 0, DbUtils.getPortfolioName(position));

		dispatcher.postValueDataUpdate(condition, isNotMonitored, comboKey, riskDouble, category);
	}

	/**
	 * Adds a combo risk entry built from the given values
	 *
	 * @param condition
	 *            - condition
	 * @param comboKey
	 *            - combo key
	 * @param marketValue
	 *            - market value
	 * @param risk
	 *            - risk
	 * @param netValue
	 *            - net value
	 * @param isTws
	 *            - TWS flag
	 * @param category
	 *            - category
	 * @param isNotMonitored
	 *            - monitoring flag
	 * @param computable
	 *            - computable flag
	 * @param currencyRates
	 *            - currency rates
	 */
	public void addComboRisk(Condition condition, ComboPositionKey comboKey, Double marketValue, Double risk,
			BigDecimal netValue, boolean isTws, TabCategory category, Flag isNotMonitored, boolean computable,
			CurrencyRates currencyRates) {
		BasicRiskEntry basicRiskEntry = BasicRiskEntry.createFromKey(comboKey, marketValue, risk, netValue,
				isTws, isNotMonitored, computable, currencyRates);

		dispatcher.postTabRefresh(condition, basicRiskEntry, category);
	}

	/**
	 * Adds a risk position with the given conid and portfolio name
	 *
	 * @param condition
	 *            - condition
	 * @param conId
	 *            - contract ID
	 * @param position
	 *            - position
	 * @param portfolioName
	 *            - portfolio name
	 * @param accountScope
	 *            - account scope
	 */
	public void addRiskPosition(final Condition condition, final ContractID conId,
			final RiskPositionITF position, final String portfolioName, final com.solvirix.riskNav.db.AccountScope accountScope,
			final RiskNavConstants.TabCategory category, final Flag isNotMonitored, CurrencyRates currencyRates) {
		BasicRiskEntry basicRiskEntry = BasicRiskEntry.createFromPositionSimple(
				position, portfolioName, isNotMonitored, currencyRates);

		dispatcher.postContractBeanUpdate(condition, conId, basicRiskEntry, portfolioName, accountScope, category);
	}

	/**
	 * Removes the bond risk of a position with given conid and portfolio name
	 *
	 * @param condition
	 *            - condition
	 * @param conId
	 *            - contract ID
	 * @param position
	 *            - Risk position ITF (Interface)
	 * @param portfolioName
	 *            - portfolio name
	 */
	public void removePosition(final Condition condition, final ContractID conId, final RiskPositionITF position,
			final String portfolioName, boolean isTws, Flag isNotMonitored, CurrencyRates currencyRates) {

		// remove position bond risk messages from the dispatcher
		if (portfolioName != null){
			if (position.getPositionRisk() == null) {
				LogWriter.Warn(this, "Missing position risk", conId, portfolioName);
				return;
			}
			ComboPositionKey comboKey = new ComboPositionKey(DbUtils.getComboConId(position),
					portfolioName, 0, DbUtils.getPortfolioName(position));
			BondRiskEntry bondRisk = BondRiskEntry.create(isNotMonitored,
					position.getContractRisk().getContractParameter()
							.getExtendedAttribute(ContractParameterDescriptors.ISSUER).getIssuerId(),
					comboKey, position, isTws, currencyRates);
			dispatcher.postObjectRelease(condition, bondRisk);
		}
	}

	public void flush(Condition condition) {
		dispatcher.postFlush(condition);
	}

	/**
	 * Removes the given portfolio name
	 *
	 * @param portfolioName
	 *            - portfolio name
	 */
	public void removeContract(String portfolioName) {

		// dispatcher is null after destroy(), and in that case only the position cache is cleared.
		// Every tab is cleared before the portfolio is removed from the dispatcher's contract
		// state. The reset task is posted last, so it runs after earlier queued work.
		if (dispatcher != null) {
			for (RiskNavConstants.TabCategory category : RiskNavConstants.TabCategory.VALUES) {
				dispatcher.clearKey(portfolioName, category);
			}
		}
		ScenarioRiskUpdater cache = getPositionCache();
		if (cache != null) {
			cache.removeGlobalRisks(portfolioName);
		}
		if (dispatcher != null) {
			dispatcher.postEntryRemove(portfolioName);
			dispatcher.postCacheClear(portfolioName);
			dispatcher.postKeyEvict(portfolioName);

			dispatcher.post(new OsaPortfolioResetTask(this, portfolioName));
		}
	}

	/**
	 * Renames the given portfolio; removes it if no new name is given
	 *
	 * @param oldName
	 *            - old name
	 * @param newName
	 *            - new name
	 */
	public void renameContract(String oldName, String newName) {
		// A null new name means removal. The rename is queued as a task and also applied to the
		// dispatcher straight away.
		if (newName == null) {
			removeContract(oldName);
			return;
		}
		dispatcher.post(new StringPairTask(this, oldName, newName));
		dispatcher.postPairUpdate(newName, oldName);
	}

	/**
	 * Updates the position
	 *
	 * @param condition
	 *            - condition
	 * @param position
	 *            - Risk Position ITF (Interface)
	 * @param portfolioName
	 *            - portfolio name
	 */
	public void updatePosition(Condition condition, RiskPositionITF position,
			String portfolioName, boolean isPersisted, Flag isNotMonitored, CurrencyRates currencyRates) {
		ContractID conid = position.getContractRisk().getContractParameter().getConid();

		if (position.getPositionRisk() == null) {
			LogWriter.Warn(this, "Missing position risk", conid, portfolioName);
			return;
		}
		ContractParameterITF parameter = position.getContractRisk().getContractParameter();
		// add parameter to positions cache
		dispatcher.postListRefresh(condition, parameter);

		// update bond risk
		ComboPositionKey comboKey = new ComboPositionKey(DbUtils.getComboConId(position),
				portfolioName, 0, DbUtils.getPortfolioName(position));
		BondRiskEntry bondRisk = BondRiskEntry.create(isNotMonitored,
				parameter.getExtendedAttribute(ContractParameterDescriptors.ISSUER).getIssuerId(),
				comboKey, position, isPersisted, currencyRates);
		dispatcher.postObjectRelease(condition, bondRisk);

		// The position size is updated after the bond risk entry, and it is keyed by the
		// contract's own conid, not the combo conid.
		dispatcher.postContractAmount(condition, conid, portfolioName, position.getPositionSize());
	}

	public void changePosition(Condition condition, RiskPositionITF position,
			String portfolioName, boolean isTws, TabCategory category, Flag isNotMonitored, 
			ContractID contract, CurrencyRates currencyRates) {
		ContractID conid = position.getContractRisk().getContractParameter().getConid();
		if (position.getPositionRisk() == null) {
			LogWriter.Warn(this, "Missing position risk", conid, portfolioName);
			return;
		}
	
		String state = position.getExtendedAttribute(RiskPositionDescriptors.POSITION_STATUS);

		// Positions that do not come from TWS are always updated as plain entries, whatever their
		// status.
		if (!isTws) {
			ContractEntry entry = ContractEntry.create(position, portfolioName, isTws, 
					isNotMonitored, contract, category, currencyRates);

			dispatcher.postBeanReturn(condition, entry, category);
			dispatcher.postContractAmount(condition, conid, portfolioName, position.getPositionSize());
			return;
		}

		// add risk entry for closed position
		if ("CLOSED".equals(state)) {
			RiskPositionITF missingPosition = position;
			// A closed CASH position on the Forex tab is re-registered through the cash path
			// instead of being stored as a risk entry.
			if ((RiskNavConstants.TabCategory.Forex == category) 
					&& (missingPosition.getContractRisk().getContractParameter().getAssetType() == Contract.AssetType.CASH))
			{
				addCashOrForexPosition(position, portfolioName, conid, category);
				return;
			}

			BigDecimal netValue = DbUtils.getNetValue(position);
			Double marketValue = DbUtils.getDoubleValue(position);
			RiskMeasureValue measureValue = position.getContractRisk().getRiskMeasure().getValue();
			Double riskDouble = DbUtils.getRiskDouble(position, currencyRates);
			Double exposure = DbUtils.getExposure(position);
			addPositionRisk(condition, position, portfolioName, marketValue, netValue, measureValue,
					exposure, riskDouble, category, isNotMonitored,
					TpsContract.forParameter(position.getContractRisk().getContractParameter(), category), currencyRates);

			dispatcher.postContractAmount(condition, conid, portfolioName, position.getPositionSize());
			return;
		}

		ContractEntry entry = ContractEntry.create(position, portfolioName, isTws, 
				isNotMonitored, contract, category, currencyRates);
		dispatcher.postBeanReturn(condition, entry, category);
		dispatcher.postContractAmount(condition, conid, portfolioName, position.getPositionSize());
	}

	/**
	 * Resets the given portfolio at the dispatcher and sets its currency
	 *
	 * @param condition
	 *            - condition
	 * @param portfolioName
	 *            - portfolio name
	 * @param currency
	 *            - currency
	 * @param callback
	 *            - callback passed to the dispatcher
	 * @param timeout
	 *            - value passed to the dispatcher
	 */
	public void changePortfolioCurrency(Condition condition, String portfolioName, Currency currency,
			Runnable callback, long timeout) {
		// The reset is issued before the currency change, so the new currency applies to a
		// portfolio that has just been cleared.
		dispatcher.postClearKey(condition, portfolioName);
		dispatcher.postCurrencyBroadcast(condition, portfolioName, currency, callback, timeout);
	}

	/**
	 * Update close Position
	 *
	 * @param position
	 *            - risk position
	 * @param portfolioName
	 *            - portfolio name
	 */
	public void closePosition(Condition condition, ContractID conId, RiskPositionITF position,
			String portfolioName, boolean isTws, TabCategory category, Flag isNotMonitored,
			ContractID contract, CurrencyRates currencyRates) {
		if (portfolioName != null) {
			if (position.getPositionRisk() == null) {
				LogWriter.Warn(this, "Missing position risk", conId, portfolioName);
				return;
			}

			String state = position.getExtendedAttribute(RiskPositionDescriptors.POSITION_STATUS);

			if (isTws && "CLOSED".equals(state)) {
				// On the Forex tab, CLOSED TWS positions are logged and dropped without any model
				// change.
				if (category == TabCategory.Forex) {
					LogWriter
							.Warn(this, "ContractChanged events shouldn't be reported for CLOSED positions on forex tab!",
									position.getContractRisk().getContractParameter().getLabel(), portfolioName);
					return;
				}
				// add risk entry for closed position
				BigDecimal netValue = DbUtils.getNetValue(position);
				Double marketValue = DbUtils.getDoubleValue(position);
				RiskMeasureValue measureValue = position.getContractRisk().getRiskMeasure().getValue();
				Double riskDouble = DbUtils.getRiskDouble(position, currencyRates);
				Double exposure = DbUtils.getExposure(position);
				addPositionRisk(condition, position, portfolioName, marketValue, netValue, measureValue,
						exposure, riskDouble, category, isNotMonitored,
						TpsContract.forParameter(position.getContractRisk().getContractParameter(), category), currencyRates);
				return;
			}

			// remove the position from the model
			ContractEntry entry = ContractEntry.create(position, portfolioName, isTws, 
					isNotMonitored, contract, category, currencyRates);
			dispatcher.postBeanReturn(condition, entry, category);
		}
	}

	public void onPositionAdded(Condition condition, ContractID conId, RiskPositionITF position,
			String portfolioName, boolean isTws, boolean isAccessible, TabCategory category,
			Flag isNotMonitored, ContractID contract, CurrencyRates currencyRates, OrderIdGenerator provider) {

		if (position.getPositionRisk() == null) {
			LogWriter.Warn(this, "Missing position risk", conId, portfolioName);
			return;
		}

		// Cash positions that do not come from TWS are only registered. They get no model entry
		// and no bean.
		if (!isTws && DbUtils.isCashPosition(position)) {
			addCashOrForexPosition(position, portfolioName, conId, category);
			return;
		}

		// skip the update if the tab updater already holds the contract
		if (!isAccessible || !dispatcher.getTabUpdater(category).hasContract(conId)) {
			try {
				dispatcher.postRiskRefresh(condition, position, category);
			} catch (Exception e) {
				LogWriter.Error(this, e);
			}
		}

		ContractEntry entry = ContractEntry.create(position, portfolioName, isTws, isNotMonitored,
				contract, category, currencyRates);

		// The combo key is replaced only when the entry already has a combo key id.
		synchronized (entry) {
			if (entry.getComboKey().getComboKeyId() != null){
				entry.setComboKey(DbUtils.comboKeyOf(position.getComboKey(), provider));
			}
		}

		// add or update the position in the model
		dispatcher.postSynchronizedAdd(condition, entry, category);

		// TWS cash entries are also added as risk entries; that task returns the bean to the pool.
		// The cast assumes that ContractEntry.create returns a BasicRiskEntry for cash positions.
		if (isTws && DbUtils.isCashPosition(position)) {
			dispatcher.postCachedBeanReturn(condition, (BasicRiskEntry) entry, category);
		} else {
			// Bean registration is queued, so it runs after the entry updates posted so far.
			dispatcher.post(() -> registerBean(entry));
		}

		// The underlying labels and parameters below are cached only for inaccessible positions,
		// and only once the underlying cache exists.
		if (isAccessible || underlyingCache == null) {
			return;
		}

		if (category == TabCategory.Commodity || category == TabCategory.VolatilityProducts) {
			// store the underlying label for the ultimate underlying and its last related contract
			ContractRiskITF ultimateUnderlyingRisk = position.
					getContractRisk().getGenericUltimateUnderlyingRisk();
			ContractParameterITF contractParameter = ultimateUnderlyingRisk.getContractParameter();
			String underlyingName = DbUtils.getUnderlyingName(ultimateUnderlyingRisk);

			underlyingCache.addContractLabel(contractParameter.getConid(), underlyingName);

			ContractRiskITF contractRisk = position.getContractRisk().
					getGenericUltimateUnderlyingRisk().getRelatedContract();
			ContractID relatedConid = null;
			// This keeps the last conid in the related-contract chain. For a chain A -> B -> C,
			// C's conid gets the label. An empty chain leaves only the ultimate underlying
			// labelled.
			while (contractRisk != null) {
				relatedConid = contractRisk.getContractParameter().getConid();
				contractRisk = contractRisk.getRelatedContract();
			}

			if (relatedConid == null) {
				return;
			}

			underlyingCache.addContractLabel(relatedConid, underlyingName);

			return;
		}

		if (category != TabCategory.Equity && category != TabCategory.StructuredProducts) {
			return;
		}

		/* update cache of portfolios by underlying: on the update thread, behind the contract rows posted above, which the industry rows join */
		ContractParameterITF contractParameter = position.
				getContractRisk().
				getContractParameter();
		List<ContractParameterITF> underlyings = new ArrayList<>();
		underlyings.add(contractParameter.getGenericUltimateUnderlying());

		ContractRiskITF contractRisk = position.getContractRisk().getGenericUltimateUnderlyingRisk()
				.getRelatedContract();
		// Unlike the commodity branch, every related contract in the chain is reported here, not
		// only the last one.
		while (contractRisk != null) {
			underlyings.add(contractRisk.
					getContractParameter());
			contractRisk = contractRisk.getRelatedContract();
		}
		dispatcher.post(() -> underlyings.forEach(underlyingCache::onParameterChanged));
	}

	public void addContractParameter(Condition condition, ContractParameterITF parameters) {
		dispatcher.postListRefresh(condition, parameters);
	}

	public void notifyValueChange(Condition condition, Double value, ContractID reportedValueType,
			String reportedRiskMeasure, AccountScope group, TabCategory category) {
		// A boxed Double's equals treats NaN as equal to NaN, so this catches NaN, which a plain
		// == test would miss. Null, NaN and Double.MAX_VALUE are all passed on as a null value, so
		// the dispatcher never sees these values as numbers.
		if (value == null || value.equals(Double.NaN) || value == Double.MAX_VALUE) {
			dispatcher.postValueUpdate(condition, null, reportedValueType.getConid(), reportedRiskMeasure, group, category);
		} else {
			dispatcher.postValueUpdate(condition, value, reportedValueType.getConid(), reportedRiskMeasure, group, category);
		}
	}

	public void notifyPortfolioChange(Condition condition, String comboKey, ContractID contract,
			String portfolioGroup, RiskNavConstants.TabCategory category, boolean isTws) {
		// For portfolio reports, or when no category is given, the category comes from the
		// registry's view of the contract. If neither yields a category, the notification is
		// dropped.
		if ((category == null || category.isPortfolioReport())) {
			TpsContract contractParameter = Messages.getContractCache().getTpsContract(contract);
			if (contractParameter != null) {
				category = contractParameter.getTabCategory();
			}
		}
		if (category != null) {
			dispatcher.postTabCategoryUpdate(condition, comboKey, contract, portfolioGroup, category, isTws);
		}
	}

	public void notifyCategoryChange(Condition condition, TabCategory category, String positionEntrySet) {
		// Bond category notifications are never forwarded.
		if (category != TabCategory.Bond) {
			dispatcher.postKeyUpdate(condition, positionEntrySet, category);
		}
	}

	public void flushCategory(Condition condition, TabCategory category) {
		dispatcher.postCategoryFlush(condition, category);
	}

	/**
	 * adds a cash position to the position summary
	 *
	 * @param comboKey
	 *            combo key of the position
	 * @param underlyingId
	 *            underlying id used on the forex tab
	 * @param marketValue
	 *            the market value (unscaled)
	 * @param risk
	 *            the risk value
	 * @param ibSessionName
	 *            description passed with the cash item
	 * @param type
	 *            Category
	 */
	public void addCashPosition(Condition condition, Flag isNotMonitored, ComboPositionKey	comboKey,
			int underlyingId, Currency currency, Double marketValue, Double risk,
			String ibSessionName, TabCategory type) {
		// The cash id is derived from the currency and the contract id. The same conid in two
		// currencies gives two cash rows.
		int detail = comboKey.getContractId().getConid();

		final int cashId = DbUtils.getCashId(currency, detail,
				CannotResolveStore.CashType.Cash);

		// The underlying id passed in is used only on the Forex tab.
		if (type != TabCategory.Forex) {
			// outside the forex tab the contract itself is used as underlying
			underlyingId = detail;
		}

		// Unboxing throws on a null market value. An exact zero closes the cash row and flushes
		// the tab instead of adding a value.
		if (marketValue == 0) {
			// zero value means close
			dispatcher.postIndexedKeyUpdate(cashId, comboKey.getLabel(), comboKey.getSession(), type);
			dispatcher.postCategoryFlush(Condition.ALWAYS, type);
			return;
		}

		dispatcher.postRangeUpdate(condition, cashId, detail, underlyingId, currency.toString(),
				ibSessionName, type);

		dispatcher.postRiskValueUpdate(condition, isNotMonitored, cashId, detail, underlyingId, currency.toString(), marketValue, risk,
				comboKey.getLabel(), comboKey.getSession(), type);
	}


	public void notifyFxRates(Condition condition, Flag isNotMonitored,
			Map<CannotResolveStore.CashType, Map<AccountScope, Map<Currency, Double>>> cashValuesCache, 
			Map<Currency, Double> portfolioFxRates, String portfolioName) {
		Map<Currency, Double> portfolioCurrencyRates;
		// A copy is handed on, so later changes to the caller's map do not reach the dispatcher.
		// Null becomes an immutable empty map.
		if (portfolioFxRates == null) {
			portfolioCurrencyRates = Collections.emptyMap();
		} else {
			portfolioCurrencyRates = new HashMap<>(portfolioFxRates);
		}
		dispatcher.postNestedMapWrite(condition, isNotMonitored, portfolioName, cashValuesCache, portfolioCurrencyRates);
	}

	/**
	 * Checks whether a position with the given combo key is tracked
	 *
	 * @param comboKey
	 *            combo key
	 *
	 * @return true if the position is tracked, else false
	 */
	public boolean isTracked(String comboKey) {
		return positionCache != null && ScenarioRiskUpdater.getFacade(positionCache).isTracked(comboKey);
	}

	public Map<Contract.AssetType, com.solvirix.riskNav.model.StockStatistics> getAssetPositions(String accountGroup,
			String label, TabCategory tab) {
		PortfolioRiskDao table = getTable(tab);

		return (table != null) ? table.loadTotalsByAssetType(accountGroup, label) : new HashMap<>();
	}

	public StockStatistics2 getSummary(String accountGroup, String label, TabCategory tab) {
		PortfolioRiskDao table = getTable(tab);

		return (table != null) ? table.loadPositionTotals(accountGroup, label) :
				new StockStatistics2();
	}

	public OptStatistics getTotals(String portfolioGroup, String portfolioName, TabCategory tab) {
		PortfolioRiskDao table = getTable(tab);

		return (table != null) ? table.loadOptionTotals(portfolioGroup, portfolioName) :
				new OptStatistics();
	}

	public List<String> getContractIds(String portfolioGroup) {
		return tracker.lookupContractIds(portfolioGroup);
	}

	/**
	 * Retrieves the combo keys and position records from the database
	 *
	 * @param portfolioGroup
	 *            - contract
	 * @param portfolioName
	 *            - portfolioName
	 * @param type
	 *            - type
	 *
	 * @return combo keys with position records
	 */
	public Map<String, List<Underlying>> getPositionsMap(ContractID portfolioGroup,
			String portfolioName, TabCategory type) {
		Map<String, List<Underlying>> comboPositions = null;

		switch (type) {
		// Bond, VolatilityProducts and the other tabs fall through to a new empty map.
		case Commodity:		comboPositions = commodityTable.loadOptionChain(portfolioGroup, portfolioName);		break;
		case Equity:		comboPositions = equityTable.loadOptionChain(portfolioGroup, portfolioName);			break;
		case Forex:			comboPositions = forexTable.loadOptionChain(portfolioGroup, portfolioName);			break;
		case MoneyMarket:	comboPositions = moneyMarketTable.loadOptionChain(portfolioGroup, portfolioName);		break;
		case StructuredProducts:
			comboPositions = structuredProductsTable.loadOptionChain(portfolioGroup, portfolioName);		break;
		default:
			comboPositions = new HashMap<>();
		}
		return comboPositions;
	}

	public Double getPortfolioTotal(String portfolioGroup, Underlying positions, PortfolioTotalValueType type) {
		// This queries a single type through the batch call. It returns null when the loader gives
		// no value for that type.
		Map<PortfolioTotalValueType, Double> values = getPortfolioTotals(portfolioGroup, positions, Arrays.asList(type));

		Double total = values.get(type);

		return total;
	}

	public Map<PortfolioTotalValueType, Double> getPortfolioTotals(String portfolioGroup, Underlying positions,
			Collection<PortfolioTotalValueType> type) {

		// Totals always come from the equity table, whatever tab the positions belong to.
		Map<PortfolioTotalValueType, Double> totals = equityTable.getTotalValuesForConid(portfolioGroup, positions, type, this);

		return totals;
	}

	/**
	 * This method is called to get the positions for the given category and account group
	 *
	 * @param accountGroup
	 *            the group
	 * @param tab
	 *            the tab
	 * @return positions for the given account group and category
	 */
	public List<Pos> getPositions(String accountGroup, TabCategory tab) {
		List<Pos> allPositions;

		// A null tab means all equity positions, not combo positions.
		if (tab == null) {
			return equityTable.loadPositions(accountGroup);
		}

		switch (tab) {
		case Bond:
			// Bond data is only served while the general updater runs. Otherwise this returns
			// null, not an empty list.
			if (!dispatcher.isGeneralUpdaterRunning()) {
				allPositions = null;
			} else allPositions = bondTable.loadComboPositions(accountGroup);
			break;
		case Commodity:			allPositions = commodityTable.loadComboPositions(accountGroup);			break;
		case Equity:			allPositions = equityTable.loadComboPositions(accountGroup);			break;
		case Forex:				allPositions = forexTable.loadComboPositions(accountGroup);				break;
		case MoneyMarket:		allPositions = moneyMarketTable.loadComboPositions(accountGroup);		break;
		case VolatilityProducts:allPositions = volatilityTable.loadComboPositions(accountGroup);		break;
		case StructuredProducts:
			allPositions = structuredProductsTable.loadComboPositions(accountGroup);						break;
		case VAR:
		case MarginSensitivity:
		case OptionHedge:		allPositions = equityTable.loadPositions(accountGroup);					break;
		case AlarmLog:
		case Blotter:
		default:				allPositions = Collections.emptyList();									break;
		}

		return allPositions;
	}

	public boolean hasPositions(String accountGroup, TabCategory tab) {
		if (tab == null) {
			return equityTable.hasSelectedPositions(accountGroup);
		}

		switch (tab) {
		case Bond:				return dispatcher.isGeneralUpdaterRunning() && bondTable.hasSelectedContracts(accountGroup);
		case Commodity:			return commodityTable.hasSelectedContracts(accountGroup);
		case Equity:			return equityTable.hasSelectedContracts(accountGroup);
		case Forex:				return forexTable.hasSelectedContracts(accountGroup);
		case MoneyMarket:		return moneyMarketTable.hasSelectedContracts(accountGroup);
		case StructuredProducts:return structuredProductsTable.hasSelectedContracts(accountGroup);
		case VolatilityProducts:return volatilityTable.hasSelectedContracts(accountGroup);
		case VAR: case MarginSensitivity: case OptionHedge: return equityTable.hasSelectedPositions(accountGroup);
		case AlarmLog: case Blotter:
		default:				return false;
		}
	}

	/**
	 * Get table by category
	 *
	 * @param category
	 *            category
	 *
	 * @return table by given category
	 */
	private PortfolioRiskDao getTable(RiskNavConstants.TabCategory category) {
		switch (category) {
		// Returns null for Bond while the general updater is stopped. Callers then use empty
		// defaults.
		case Bond:				return dispatcher.isGeneralUpdaterRunning() ? bondTable : null;
		case Commodity:			return commodityTable;
		case Equity:			return equityTable;
		case Forex:				return forexTable;
		case MoneyMarket:		return moneyMarketTable;
		case StructuredProducts:return structuredProductsTable;
		case VolatilityProducts:return volatilityTable;
		case AlarmLog: case Blotter:
		case VAR:	case MarginSensitivity:
		case OptionHedge:
		default:				return null;
		}
	}

	public ContractInfo getContractInfo(String comboKey) {
		return equityTable == null ? null : equityTable.loadContract(comboKey);
	}

	public PortfolioExposureSummary findPosition(String comboKey, TabCategory type) {
		PortfolioRiskDao table = getTable(type);
		return table == null ? null : table.loadPortfolioInfo(comboKey);
	}

	public Set<Contract.AssetType> getAssetTypes(String portfolioGroup) {
		return equityTable == null ?
				Collections.emptySet() :
						equityTable.loadAssetTypes(portfolioGroup);
	}

	@Override
	public ComboKeyLookup getPooledResource() {
		return tracker;
	}

	/**
	 * Add a risk position, delegates to the dispatcher
	 *
	 * @param condition
	 *            condition
	 * @param position
	 *            risk position
	 * @param portfolioName
	 *            - portfolio name
	 * @param marketValue
	 *            - market value
	 * @param netValue
	 * 				total position value
	 * @param measureValue
	 *            measure value
	 * @param exposureValue
	 * 			exposure
	 * @param risk
	 *            risk
	 * @param category
	 *            - category
	 */
	private void addPositionRisk(Condition condition, RiskPositionITF position,
			String portfolioName, Double marketValue,
			BigDecimal netValue, RiskMeasureValue measureValue,
			Double exposureValue, Double risk, TabCategory category, Flag isNotMonitored,
			boolean computable, CurrencyRates currencyRates) {

		BasicRiskEntry basicRiskEntry = BasicRiskEntry.createFromPosition(
				position, portfolioName, marketValue, netValue, isNotMonitored, category,
				measureValue, exposureValue, risk, computable, currencyRates);

		dispatcher.postCachedBeanReturn(condition, basicRiskEntry, category);
	}

	/**
	 * Get low-level connection to embedded DB
	 *
	 * @return embedded DB connection low-level
	 */
	@Override
	public Connection getConnection(){
		// The connection is opened lazily and then cached for every query. If opening fails, null
		// is returned, and the next call tries again.
		if (dbConnection == null){
			dbConnection = openConnection();
		}
		return dbConnection;
	}

	/**
	 * Retrieves all underlying ids in this DB.
	 *
	 * @return the set of underlying ids
	 */
	public Set<ContractID> getUnderlyingIds() {
		ResultSet rs = null;

		Set<ContractID> underlyingIds = new HashSet<>();

		// This stays null until the init task has run, or when preparing the query failed. Both
		// cases give an empty set.
		if (underlyingIdsQuery != null) {
			try {
				rs = underlyingIdsQuery.executeQuery();
				while (rs.next()) {
					underlyingIds.add(new ContractID(rs.getInt(1)));
				}
			} catch (SQLException e) {
				LogWriter.Error(this, e);
			} finally {
				DbUtils.close(rs);
			}
		}
		return underlyingIds;
	}

	/**
	 * Opens a new connection to the embedded DB
	 *
	 * @return newly opened connection
	 */
	public static Connection openConnection() {
		Connection		connection	= null;

		try {
			// Each call opens a new connection to the shared in-memory database, and the caller
			// owns it.
			connection = DriverManager.getConnection("jdbc:hsqldb:mem:risk", "sa", "");
		} catch (SQLException e) {
			LogWriter.Error(RiskDatabase.class, e);
		}
		return connection;
	}

	/**
	 * Determines whether any alarm in the given group is triggered
	 *
	 * @param alarms
	 *            the alarm group
	 * @param portfolioGroup
	 *            the portfolio group
	 * @param affectedMeasures
	 *            the affected risk measures
	 *
	 * @return true if any alarm is triggered, else false
	 */
	public boolean isAlarmTriggered(AlarmGroup alarms, String portfolioGroup, Set<RiskMeasure> affectedMeasures) {
		// Bond alarms are evaluated only while both updaters run, as reported by isFlagSet. A null
		// group or an empty alarm group is never triggered.
		if ((portfolioGroup != null) && (!alarms.isEmpty())){
			if (alarms.getKey().getTabCategory() != TabCategory.Bond) {
				return AlarmQuery.execute(getConnection(), alarms, portfolioGroup, affectedMeasures);
			}
			if (isFlagSet()) {
				return AlarmQuery.execute(getConnection(), alarms, portfolioGroup, affectedMeasures);
			}
		}
		return false;
	}

	@Override
	public boolean isFlagSet() {
		// The flag is true only while both the equity updater and the general updater are running.
		boolean equityRunning = dispatcher.isEquityUpdaterRunning();
		if (!equityRunning) return false;

		return dispatcher.isGeneralUpdaterRunning();
	}

	/**
	 * Get OnDemand VaR report or null if there is no report store
	 * 
	 * @return {@code OnDemandVarReport}
	 */
	public OnDemandVarReport getVarReport(long timeout) {
		VarReportStore dispatcher = getDispatcher().getPortfolioStore();
		return dispatcher != null ? dispatcher.getReport(timeout) : null;
	}

	/**
	 * Get MarginSens results or null if there is no result store
	 * 
	 * @return {@code MarginSensitivityParser}
	 */
	public MarginSensitivityParser getMarginSensReport(long timeout) {
		MarginSensitivityTable dispatcher = getDispatcher().getRiskStore();
		return dispatcher != null ? dispatcher.getReport(timeout) : null;
	}

	@Override
	public void destroy(){
		LogWriter.Info(this, "Shutdown RN DB");
		// Updates are refreshed and the position cache is stopped before waiting on the latch, so
		// pending work can finish. The fields are cleared only after that, so this must be called
		// once. A second call throws because the dispatcher is null.
		dispatcher.refreshAll();
		positionCache.awaitTermination();
		positionCache.shutdown();
		dispatcher.awaitLatch();
		positionCache = null;
		dispatcher = null;
		forexTable = null;
		equityTable = null;
		commodityTable = null;
		moneyMarketTable = null;
		structuredProductsTable = null;
		volatilityTable = null;
		bondTable = null;
		tracker = null;
		underlyingCache = null;
	}

	// global flag, toggled through setSkipChecks
	private static boolean skipChecks;

	public static void setSkipChecks(boolean skipChecks) {
		RiskDatabase.skipChecks = skipChecks;
	}

	public static boolean isSkipChecks() {
		return skipChecks;
	}
	
	public static boolean isChecking() {
		return !isSkipChecks();
	}

	/**
	 * Generates the statement that creates the contract view from a risk table and its contract table.
	 */
	private String buildContractViewSql(final RDBMS.RegularTableNames category) {
	    final StringBuilder b = new StringBuilder( 1024 );
	    b.append( "CREATE VIEW " ).append( category.getContractView() )
		.append( " AS SELECT DISTINCT CONID, COMBOCONID, UNDERID, CASEWHEN(COMBOKEY IS NULL, FUTUNDERID, NULL) AS FUTUNDERID, SYMBOL, DESCRIPTION, CASEWHEN(COMBOKEY IS NULL, EXPIRY, NULL) as EXPIRY, CASEWHEN(COMBOKEY IS NULL, FUTEXPIRY, NULL) AS FUTEXPIRY, CURRENCY, ASSETTYPE, ASSETORDER, CASEWHEN(COMBOORDER IS NULL, -1, COMBOORDER) as COMBOORDER, COMBOKEY FROM " )
	    .append( category.getRiskTable() ).append(" R JOIN " ).append(category.getContractTable())
		.append(" C ON (C.CONID=R.CONID)");

	    return b.toString();
	}

	static String positionSelectFor(RDBMS.RegularTableNames tableNames, String accountId, String tableName) {
		return buildPositionSelect(tableNames, accountId, tableName);
	}

	static String contractSelectFor(RDBMS.RegularTableNames tableNames) {
		return buildContractSelect(tableNames);
	}

	static String contractViewSqlOf(RiskDatabase rdbms, RDBMS.RegularTableNames tableNames) {
		return rdbms.buildContractViewSql(tableNames);
	}

	/**
	 * Builds one branch of a UNION ALL over per-category position tables; the string always ends
	 * in "union all", so the caller has to strip or complete the trailing keyword. The tableNames
	 * argument is not read here.
	 */
	private static String buildPositionSelect(RDBMS.RegularTableNames tableNames, String accountId, String tableName) {
		// the account id is embedded as a string literal, so its quotes are doubled
		final String quotedAccount = String.valueOf(accountId).replace("'", "''");
		// Rows with conid 0 or flagged transformedVolProd are left out. The TRIM of the literal
		// gives each row the account as a column value.
		return " select comboconid, longShort,CONVERT(conid,VARCHAR(45)),CONVERT(underId,VARCHAR(45)), futunderid, islikefut, underId, size, isComboLeg, price, frozenPrice,  closePrice, underPrice, currency, conversion, conversionIsNaN, value, valueIsNaN, avgCost, avgCostIsNaN, investmentValue, investmentValueIsNaN, pNl,pNlIsNaN,pNlDay,pNlDayIsNaN,pnlRealized,pnlRealizedIsNaN,pnlMtd, pnlMtdBase, pnlYtd, pnlYtdBase, mtmMtd, mtmMtdBase, mtmYtd, mtmYtdBase, TRIM('" + quotedAccount + "'),pfid,selected from " + tableName + " where (NOT (conid = 0 OR transformedVolProd IS NOT NULL)) union all ";
	}
	
	/**
	 * Returns one UNION ALL branch selecting distinct contract rows for a category, tagged with
	 * the category name as a literal column. Like the position select, it ends in "UNION ALL" for
	 * the caller to finish.
	 */
	private static String buildContractSelect(RDBMS.RegularTableNames tableNames) {
		String categoryName = tableNames.getTabCategory().name();
		String contConTable = tableNames.getContractTable();
		
		StringBuilder builder = new StringBuilder();
		// For combo rows, expiry, futUnderId and futExpiry are forced to NULL and a missing
		// COMBOORDER becomes -1. This matches the contract view built in buildContractViewSql, so
		// both produce the same shape.
		builder.append( " select distinct comboconid, conid,CONVERT(conid,VARCHAR(45)),currency,description,CASEWHEN(COMBOKEY IS NULL, expiry, NULL) as expiry, ASSETORDER, "
				+ "CASEWHEN(COMBOORDER IS NULL, -1, COMBOORDER) as COMBOORDER,"
				+ "symbol,CONVERT(underId,VARCHAR(45)), CASEWHEN(COMBOKEY IS NULL, futUnderId, NULL) as futUnderId, "
				+ "CASEWHEN(COMBOKEY IS NULL, futExpiry, NULL) AS futExpiry, NULL, assetType, TRIM('")
				.append( categoryName).append( "'), comboKey \n           FROM ").append(contConTable)
				.append(" R JOIN ").append(tableNames.getRiskTable()).append(" C ON (C.CONID=R.CONID) \n");
		
		// Must come after the JOIN and before the trailing UNION ALL, because it appends the WHERE
		// clause for this branch.
		appendExclusions(tableNames, builder);
		
		builder.append( "\n\nUNION ALL " );

		return  builder.toString();
	}

	/**
	 * Appends a WHERE clause that drops contracts already present in related categories' contract
	 * tables. A null or empty exclusion array appends nothing, leaving the branch unfiltered.
	 */
	static void appendExclusions(RDBMS.RegularTableNames tableNames, StringBuilder builder) {

		final RDBMS.RegularTableNames[] excluded = tableNames.getRelatedTableNamesToExcludeInView();
		if ( excluded != null && excluded.length > 0 ) {
			
			// The first exclusion opens the NOT with its parenthesis, and later ones are ORed
			// inside it. With two related tables A and B this gives: WHERE NOT (conid in (A) OR
			// conid in (B)).
			builder.append("           WHERE NOT (conid in (select conid from ").append(excluded[0].getContractTable()).append(") ");
			
			for ( int i = 1; i < excluded.length; i++ ) {
				builder.append(" OR conid in (select conid from ").append(excluded[i].getContractTable()).append(") ");
			}
			// Closes the NOT opened for the first exclusion; it is only reached when at least one
			// was appended.
			builder.append(") ");
		}
	}

}
