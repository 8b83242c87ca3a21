/*
 * Keeps the risk data of every tab category in the in-memory HSQLDB database
 * "jdbc:hsqldb:mem:risk" and answers queries on it. Loading the class resolves the Mondrian schema
 * XML resources, loads the HSQLDB driver and builds one shared data source. The constructor opens
 * the connection, creates the LS SQL function, builds one PortfolioRiskDao per category and a
 * RiskUpdater, then submits schema, view-refresh and view-creation tasks to it. The add, update,
 * remove and clear methods check their input and hand the work to the RiskUpdater; the read
 * methods pick a store by category and query it. Static helpers build the SQL fragments that
 * package code joins into union views.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.solvirix.pivot.PivotSource;
import com.solvirix.pivot.mondrian.MondrianPivotSource;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.ModelId;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.db.PositionSource;
import com.solvirix.riskNav.model.AssetRisk;
import com.solvirix.riskNav.model.CannotResolveStore;
import com.solvirix.riskNav.model.PositionEntry;
import com.solvirix.riskNav.model.RiskDetails;
import com.solvirix.riskNav.model.RiskSummary;
import com.solvirix.riskNav.model.alarm.AlarmDefinition;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.ondemand.MarginSensReport;
import com.solvirix.riskNav.util.LimitValues;
import com.solvirix.riskNav.util.RiskNavApp;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import javax.sql.DataSource;

import riskenv.IaTraderIf;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.ContractRiskITF;
import riskfeed.api.IssuerITF;
import riskfeed.api.RiskMeasureValue;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;

public class RiskRdbms implements ConnectionProvider {
	
	/**
	 * Maps a tab category to its table names; package code reaches it through getTableNames, and
	 * nothing in this class writes to it.
	 */
	private static final Map<RiskNavConstants.TabCategory, RDBMS.RegularTableNames> tabCategoryTables = new HashMap<>();
	
	public static final boolean debugEnabled = false;
	
	/**
	 * Default risk view name, used by getRiskViewName for a null or unlisted tab.
	 */
	public static final String riskViewName = "view_pfrisk";
	
	/**
	 * Default contract view name, used by getContractViewName for a null or unlisted tab and
	 * queried by getComboKeys.
	 */
	public static final String contractViewName = "view_pfcontract";

	public static final String publicSchema = "PUBLIC";
	
	/**
	 * Resolved from the classpath when the class loads; if the resource were absent, getResource
	 * would return null and toString would fail class initialization.
	 */
	public static final String riskNavigatorXmlUrl = RiskRdbms.class.getClassLoader().
			getResource("com/solvirix/riskNav/RiskNavigator.xml").toString();
	public static final String commodityVolProdsXmlUrl = RiskRdbms.class.getClassLoader().
			getResource("com/solvirix/riskNav/CommodityAndVolProds.xml").toString();
	/**
	 * This and the following URL constants are blank finals, each assigned exactly once in the
	 * static block.
	 */
	public static final String portfolioXmlUrl;
	public static final String bondXmlUrl;
	public static final String structuredProductXmlUrl;
	public static final String moneyMarketXmlUrl;
	public static final String forexXmlUrl;
	public static final String onDemandVarXmlUrl;
	public static final String onDemandMarginSensXmlUrl;

	/**
	 * Created once in the static block and passed to every MondrianPivotSource built by
	 * createOlapConnection.
	 */
	private final static DataSource dataSource;

	// global flag, toggled through setSkipChecks
	private static boolean skipChecks;

	static {
		// Checks start switched on; setSkipChecks changes this for every instance, since the flag
		// is static.
		setSkipChecks(false);
		portfolioXmlUrl = RiskRdbms.class.getClassLoader().
				getResource("com/solvirix/riskNav/Portfolio.xml").toString();
		bondXmlUrl = RiskRdbms.class.getClassLoader().
				getResource("com/solvirix/riskNav/Bond.xml").toString();
		structuredProductXmlUrl = RiskRdbms.class.getClassLoader().
				getResource("com/solvirix/riskNav/StructuredProduct.xml").toString();
		moneyMarketXmlUrl = RiskRdbms.class.getClassLoader().
				getResource("com/solvirix/riskNav/MoneyMarket.xml").toString();
		forexXmlUrl = RiskRdbms.class.getClassLoader().
				getResource("com/solvirix/riskNav/Forex.xml").toString();
		onDemandVarXmlUrl = RiskRdbms.class.getClassLoader().
				getResource("com/solvirix/riskNav/OnDemandVar.xml").toString();
		onDemandMarginSensXmlUrl = RiskRdbms.class.getClassLoader().
				getResource("com/solvirix/riskNav/OnDemandMarginSens.xml").toString();
		// Initialize HSQLDB connection
		try
		{
			// Loading the driver class lets DriverManager resolve the jdbc:hsqldb URL; a failure
			// is only logged, so class loading goes on and openConnection later logs an
			// SQLException and returns null.
			Class.forName("org.hsqldb.jdbcDriver");
		}
		catch (ClassNotFoundException e1)
		{
			LogWriter.Error(RiskRdbms.class, "Can't find HSQLDB driver", e1);
		}
		// Created after the driver load so the data source can reach the same in-memory database.
		dataSource = new ConnectionDataSource();
	}

    /**
     * Picks the Mondrian schema XML for a category: Commodity and VolatilityProducts share one
     * file, and any category without its own case, such as Equity, falls back to
     * riskNavigatorXmlUrl. A null category throws NullPointerException, as any switch on a null
     * enum does.
     */
    public static String xmlUrlFor(RiskNavConstants.TabCategory category) {
        switch (category) {
        case Bond:
            return bondXmlUrl;
        case StructuredProducts:
            return structuredProductXmlUrl;
        case MoneyMarket:
            return moneyMarketXmlUrl;
        case Forex:
            return forexXmlUrl;
        case Portfolio:
            return portfolioXmlUrl;
        case OnDemandVar:
            return onDemandVarXmlUrl;
        case OnDemandMarginSens:
            return onDemandMarginSensXmlUrl;
        case Commodity:
        case VolatilityProducts:
            return commodityVolProdsXmlUrl;
        default:
        	return riskNavigatorXmlUrl; // default
		}
    }
    
    /**
     * The connect string passes its parameters to the dynamic schema processor. For example, name
     * "P1", table "T", contractTable "C" and category Forex give
     * "...;portfolioName=P1;factTable=T;contractDimensionTable=C;category=Forex", with the Forex
     * schema XML.
     */
    public static PivotSource createOlapConnection(String name, String table, String contractTable,
			RiskNavConstants.TabCategory category) {
		return new MondrianPivotSource("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:risk", "sa", "", xmlUrlFor(category),
				"DynamicSchemaProcessor=com.solvirix.riskNav.mondrian.SchemaProcessor;portfolioName=" + name
						+ ";factTable=" + table
						+ ";contractDimensionTable=" + contractTable
						+ ";category=" + category.name(),
				dataSource);
	}

	/**
	 * Opened on first use by getConnection and then kept; the constructor, getComboKeys and
	 * checkAlarm all run on it.
	 */
	private Connection connection = null;

    /**
     * Six of the seven stores are built through createStore and so also appear in allStores;
     * bondStore is built directly and is not in that list.
     */
    private PortfolioRiskDao forexStore = null;
    private PortfolioRiskDao equityStore = null;
    private PortfolioRiskDao commodityStore = null;
    private PortfolioRiskDao moneyMarketStore = null;
	private PortfolioRiskDao structuredStore = null;
    private PortfolioRiskDao bondStore = null;
    private PortfolioRiskDao volProdStore = null;
    /**
     * Filled only by createStore during construction.
     */
    private List<PortfolioRiskDao> allStores = new ArrayList<>();

    /**
     * Handed out by getConnectionSource and helperOf, and used by getPortfolioItems.
     */
    private AccountIdResolver queryHelper = null;
	/**
	 * Stays null until package code calls setPositionManager; isPositionPresent and removePosition
	 * check it for null before use.
	 */
	private ScenarioRiskStore positionManager = null;
    /**
     * Stays null until package code calls setSummaryTable; while it is null, addPosition skips
     * registering underlyings.
     */
    private IndustryRiskManager summaryTable = null;

	/**
	 * Receives nearly every write of this class; close sets it to null.
	 */
	private RiskUpdater eventDispatcher = null;
    
    // statement listing the contract ids, set from outside through setConIdStatement
    private PreparedStatement conIdStatement = null;
    
    // cached statement for the distinct combokeys of the contract view
    private PreparedStatement comboKeyStatement = null;
    
/******************************************************************************************************/
	public RiskRdbms() {
		// On a missing connection the constructor returns early, leaving the stores, the resolver
		// and the dispatcher all null.
		LogWriter.Info(this, "Creating new RDBMS");
		// Set up the connection, and make sure the schema is initialized
		final Connection conn = getConnection();
		if (conn == null) {
			LogWriter.Fatal(this, "Missing connection!");
			return;
		}
		try {
			// Defines LS in the database: a negative size gives 'S' and anything else 'L', so -5
			// gives 'S' and 0 gives 'L'. Any SQLException, for example when the function already
			// exists, is logged and construction continues.
			conn.createStatement().execute("CREATE FUNCTION LS(size NUMERIC) RETURNS VARCHAR(1) RETURN CASEWHEN(size < 0, 'S', 'L')");
		}
		catch ( SQLException e )
		{
			LogWriter.Error( this, e );
		}

		// The resolver is created before the stores that receive this instance.
		queryHelper = new AccountIdResolver(this);
		forexStore       = createStore( RDBMS.RegularTableNames.Forex );
		equityStore      = createStore( RDBMS.RegularTableNames.Equity );
		commodityStore	 = createStore( RDBMS.RegularTableNames.Commodity );
	    moneyMarketStore = createStore( RDBMS.RegularTableNames.MoneyMarket );
		structuredStore  = createStore( RDBMS.RegularTableNames.StructuredProducts );
	    volProdStore     = createStore( RDBMS.RegularTableNames.VolatilityProducts );
	    // Uses the fixed names "BondRisk" and "Bond", the same names getRiskViewName and
	    // getContractViewName return for the Bond tab.
	    bondStore        = new PortfolioRiskDao("BondRisk", "Bond", null, this );

		// The dispatcher gets the schema initializer, then the view refresh from initListeners,
		// then the view creation from reloadAll, submitted in that order.
		eventDispatcher = new RiskUpdater(this);
		this.eventDispatcher.submit( new SchemaInitializer(this, conn) );

		initListeners();

		reloadAll( false );
	}

    /**
     * Builds a store from the category's table names and records it in allStores.
     */
    private PortfolioRiskDao createStore(final RDBMS.RegularTableNames tableNames) {
    	final PortfolioRiskDao store =
    			new PortfolioRiskDao( tableNames, this );
    	allStores.add( store );
    	return store;
    }

	/**
	 * Registration is submitted to the dispatcher as a task rather than done directly on this
	 * call.
	 */
	public void addObserver( final Observer observer ) {
		this.eventDispatcher.submit( new ObserverRegistration( this, observer ));
	}
    
    /**
     * Submits a CreatePortfolioViewsTask; reloadInteractive is passed through to it unchanged.
     */
    public void reloadAll( boolean reloadInteractive ) {
		this.eventDispatcher.submit( new CreatePortfolioViewsTask( this, reloadInteractive ) );
    }
    
	/*
	 * All distinct combokeys currently in our view_pfcontract
	 */
	public Set<String> getComboKeys() {
		// On an SQLException the keys read so far are returned, possibly none; rows whose combokey
		// is NULL add a null element to the set.
		Set<String> result = new HashSet<>();
		ResultSet resultSet = null;
		try {
			// The statement is prepared once and kept for later calls; only its result set is
			// closed after each call.
			if(comboKeyStatement == null) {
				comboKeyStatement = getConnection().prepareStatement("SELECT DISTINCT combokey FROM " + contractViewName);
			}
			resultSet = comboKeyStatement.executeQuery();
			while (resultSet.next()) {
				result.add(resultSet.getString(1));
			}
		} catch (SQLException e) {
			LogWriter.Error(this, e);
		} finally {
			DbUtils.closeQuietly(resultSet);
		}
		return result;
	}

	/**
	 * Submits only the view refresh task; the constructor calls it after the schema initializer is
	 * submitted.
	 */
	private void initListeners() {

		// queues the refresh of the views
		this.eventDispatcher.submit( new RefreshViewsTask( this ) );
	}

	/******************************************************************************************************/
	/**
	 * Generates the statement that creates the contract view from a risk table and its contract table.
	 */
	private String buildContractViewSql(final RDBMS.RegularTableNames category) {
	    // For combo rows (COMBO set) FUTUNDERID, EXPIRY and FUTEXPIRY become NULL, a NULL
	    // COMBOORDER becomes -1, and COMBO is exposed as COMBOKEY. For example, a row with COMBO
	    // 'X' and an expiry yields EXPIRY NULL and COMBOKEY 'X'. The risk table R is joined to the
	    // contract table C on CONID.
	    final StringBuilder b = new StringBuilder( 1024 );
	    b.append( "CREATE VIEW " ).append( category.getContractView() )
		.append( " AS SELECT DISTINCT CONID, COMBOCONID, UNDERID, CASEWHEN(COMBO IS NULL, FUTUNDERID, NULL) AS FUTUNDERID, SYMBOL, DESCRIPTION, CASEWHEN(COMBO IS NULL, EXPIRY, NULL) as EXPIRY, CASEWHEN(COMBO IS NULL, FUTEXPIRY, NULL) AS FUTEXPIRY, CURRENCY, ASSETTYPE, ASSETORDER, CASEWHEN(COMBOORDER IS NULL, -1, COMBOORDER) as COMBOORDER, COMBO AS COMBOKEY FROM " )
	    .append( category.getRiskTable() ).append(" R JOIN " ).append(category.getContractTable())
		.append(" C ON (C.CONID=R.CONID)");

	    return b.toString();
	}

	/******************************************************************************************************/

	public IndustryRiskManager getSummaryTable() {
		return summaryTable;
	}

	public ScenarioRiskStore getPositionManager() {
		return positionManager;
	}

	public RiskUpdater getEventDispatcher() {
		return eventDispatcher;
	}
	
	/**
	 * Requires both the extra and the bond readiness flags of the dispatcher; checkAlarm uses it
	 * to hold back bond alarms.
	 */
	public boolean isReady() {
		return eventDispatcher.isExtraReady() && eventDispatcher.isBondReady();
	}

	/*****************************************************************************************************/
	/*
	 * Adds a bond position
	 */
	public void addPositionRecord(final PortfolioVersion version, final ContractID portfolioId, final RiskPositionITF position,
			final String account, final boolean closedPosition, final ModelId modelId,
			final LimitValues limitValues) {
		// Bond path: a position without position risk is logged and dropped; portfolioId is used
		// only in that warning.
		if (position.getPositionRisk() == null) {
			LogWriter.Warn(this, "Missing position risk for bond", portfolioId, account);
			return;
		}
		// The contract parameter goes to the dispatcher before the bond entry that refers to it.
		final ContractParameterITF contractParameterITF = position.getContractRisk().getContractParameter();
		eventDispatcher.addContractParameter(version, contractParameterITF);

		final RiskKey referenceData = new RiskKey(DbUtils.getContractId(position),
				account, 0, DbUtils.getPositionId(position));
		// The issuer id comes from the ISSUER extended attribute of the contract parameter, cast
		// to IssuerITF.
		final BondRiskEntry entry = BondRiskEntry.create(modelId,
				((IssuerITF)contractParameterITF.getExtendedAttribute(ContractParameterDescriptors.ISSUER)).getIssuerId(), 
				referenceData, position, closedPosition, limitValues);
		eventDispatcher.addBondEntry(version, entry);
	}

	/*****************************************************************************************************/
	/*
	 * Stores the snapshot of a bond position
	 */
	public void addPositionSnapshot(final PortfolioVersion portfolioVersionId,
			final RiskPositionITF riskPositionITF, final String account, final boolean closedPosition,
			final ModelId modelId, final LimitValues limitValues) {
		
		// The conid is read before the position-risk check so the warning can name it.
		final ContractID contractId = riskPositionITF.getContractRisk().getContractParameter().getConid();
		if (riskPositionITF.getPositionRisk() == null) {
			LogWriter.Warn(this, "Missing position risk", contractId, account);
			return;
		}
		final ContractParameterITF contractParameterITF = riskPositionITF.getContractRisk().getContractParameter();

        eventDispatcher.addContractParameter(portfolioVersionId, contractParameterITF);
        
        final RiskKey referenceData = new RiskKey(DbUtils.getContractId(riskPositionITF), account, 0,
				DbUtils.getPositionId(riskPositionITF));

		final BondRiskEntry entry = BondRiskEntry.create(modelId,
				((IssuerITF)contractParameterITF.getExtendedAttribute(ContractParameterDescriptors.ISSUER)).getIssuerId(), 
				referenceData, riskPositionITF, closedPosition, limitValues);

        // Unlike addPositionRecord, this stores a bond snapshot and also updates the position
        // size.
        eventDispatcher.addBondSnapshot(portfolioVersionId, entry);
		eventDispatcher.updatePositionSize(portfolioVersionId, contractId, account, riskPositionITF.getPositionSize());
	}
	

    public void addPositionRisk(final PortfolioVersion version,
    		final RiskPositionITF rposition, 
    		final String accountId, 
    		final boolean localPortfolio,
            final RiskNavConstants.TabCategory tab,
            final ModelId modelId,
            final ContractID portfolioId,
            final LimitValues limitValues) {
    	
		// Three outcomes: no position risk means a warning and nothing stored; a local position
		// with status CLOSED becomes a risk row, or is removed when it is cash on the Forex tab;
		// anything else becomes a PositionRisk snapshot. Apart from the warning and the cash
		// removal, each outcome also updates the position size.
		final ContractID contractId = rposition.getContractRisk().getContractParameter().getConid();

		if (rposition.getPositionRisk() == null) {
			LogWriter.Warn(this, "Missing position risk", contractId, accountId);

			return;
		}

		// "CLOSED".equals also copes with a null status, which counts as not closed.
		final String posStatus = (String)rposition.getExtendedAttribute(RiskPositionDescriptors.POSITION_STATUS);
        
		// For example, local true, status "CLOSED", tab Forex and asset type CASH calls
		// removePosition and returns with no size update; the same position on the Equity tab gets
		// a risk row.
		if ( localPortfolio && "CLOSED".equals( posStatus ) ) {
			// closed cash positions on the forex tab are removed
			if ( RiskNavConstants.TabCategory.Forex == tab
					&& rposition.getContractRisk().getContractParameter().getAssetType() == Contract.AssetType.CASH ) {
				removePosition( rposition, accountId, contractId, tab );
				return;
			}
	    	// These values are derived here and handed to addRiskRow, which builds the
	    	// BasicRiskEntry.
	    	final BigDecimal size       = DbUtils.getSize( rposition );
	    	final Double     price      = DbUtils.getMarketPrice( rposition );
	    	final RiskMeasureValue rmv = rposition.getContractRisk()
                .getRiskMeasure().getValue();
	    	final Double riskValue = DbUtils.getRiskValue(rposition, limitValues);
	    
	    	addRiskRow(version, rposition, accountId, price 
	    			, size, rmv, DbUtils.getFxConversion( rposition ), riskValue, tab, modelId,
	    			ContractPosition.isCashEquivalent( rposition.getContractRisk().getContractParameter(), tab ),
	    			limitValues);
	    	eventDispatcher.updatePositionSize( version, contractId, accountId, rposition.getPositionSize() );
	    	return;
		}
		
		final PositionRisk referenceData = PositionRisk.forContract( 
				contractId, rposition,
				accountId, localPortfolio, modelId, portfolioId, tab, limitValues);
		eventDispatcher.addPositionSnapshot( version, referenceData, tab );
		eventDispatcher.updatePositionSize( version, contractId, accountId, rposition.getPositionSize() );
    }

	public void addContract( final PortfolioVersion version,
							 final ContractParameterITF contractParameter) {
		eventDispatcher.addContract(version, contractParameter);
	}
    
	/*****************************************************************************************************/
	public void addPosition(final PortfolioVersion version,
			final ContractID conId,
			final RiskPositionITF position,
			final String account,
			final boolean local,
			final boolean historicalPosition,
			final RiskNavConstants.TabCategory tab,
			final ModelId modelId,
			final ContractID portfolioId,
			final LimitValues limitValues) {
		
		// Steps: drop a position without risk, remove closed positions of other portfolios,
		// register the contract unless historical, store the position, add a risk row for local
		// closed positions, then register underlyings in the summary table.
		if (position.getPositionRisk() == null) {
			LogWriter.Warn(this, "Missing position risk", conId, account);
			return;
		}
		
		// closed positions of other portfolios are removed instead of being stored
		if ( !local && DbUtils.isClosed( position ) ) {
			removePosition( position, account, conId, tab );
			return;
		}

		if (!historicalPosition) {
			try {
				// Any exception here is logged and swallowed so the position itself is still
				// stored.
				eventDispatcher.addPositionContract( version, position, tab );
			} 
			catch ( Exception e ) {
				LogWriter.Error(this, e);
			}
		}
    	    
		// forPosition gets account and modelId, but not conId, which serves only the warning and
		// removePosition.
		final PositionRisk referenceData = PositionRisk.forPosition( 
				position, account, local, modelId, 
				portfolioId, tab, limitValues);
		// The key from forPosition is overwritten with the given account and the position id from
		// DbUtils, so these values take priority.
		final RiskKey myKey = referenceData.getKey();
		myKey.setAccount( account );
		myKey.setPositionId( DbUtils.getPositionId( position ) );
		
		// The combo id is replaced only when the key already carries one; the new value is parsed
		// from the position's combo key string.
		if ( myKey.getComboId() != null ) {
			referenceData.setComboId( Long.valueOf( DbUtils.parseComboId( position.getComboKey() ) ) );
		}
		eventDispatcher.addPosition( version, referenceData, tab );

		if ( local && DbUtils.isClosed( position ) ) {
			// A local closed position is stored twice: as a position and as a risk row.
			eventDispatcher.addRiskRow( version, (BasicRiskEntry) referenceData, tab );
		}				

		// Historical positions and a missing summary table end the method before any underlying is
		// registered.
		if ( historicalPosition || summaryTable == null )
		 	return;
	    	 
		if ( tab == RiskNavConstants.TabCategory.Equity || tab == RiskNavConstants.TabCategory.StructuredProducts ) {
	 		// Registers the generic ultimate underlying, then every contract in its
	 		// related-contract chain. For example, U related to A, A related to B, registers U, A
	 		// and B.
	 		summaryTable.registerUnderlying( position.getContractRisk().getContractParameter().getGenericUltimateUnderlying() );
	 		final ContractRiskITF contractRiskToProcess = position.getContractRisk().getGenericUltimateUnderlyingRisk().getRelatedContract();
	 		ContractRiskITF currentRiskToProcess = contractRiskToProcess;
			while (currentRiskToProcess != null) {
				summaryTable.registerUnderlying( currentRiskToProcess.getContractParameter() );
	 			currentRiskToProcess = currentRiskToProcess.getRelatedContract();
			}
	    } else if ( tab == RiskNavConstants.TabCategory.Commodity || tab == RiskNavConstants.TabCategory.VolatilityProducts ) {
			// Commodity and volatility tabs register the ultimate underlying's conid and then only
			// the last contract of its related chain, both with U's type. For example, U to A to B
			// registers U and B but not A; without related contracts only U is registered.
			final ContractRiskITF contractRiskToProcess = position.getContractRisk().getGenericUltimateUnderlyingRisk();
			final ContractParameterITF contractParameter = contractRiskToProcess.getContractParameter();
			final String type = DbUtils.getUnderlyingType(contractRiskToProcess);
			summaryTable.registerCommodityUnderlying( contractParameter.getConid(), type );
	 		final ContractRiskITF contractRiskToProcess2 = position.getContractRisk().getGenericUltimateUnderlyingRisk().getRelatedContract();
	 		ContractRiskITF currentRiskToProcess = contractRiskToProcess2;
	 		ContractID lastUnderId = null;
			while (currentRiskToProcess != null) {
				lastUnderId = currentRiskToProcess.getContractParameter().getConid();
	 			currentRiskToProcess = currentRiskToProcess.getRelatedContract();
			}
			// the last related contract is registered as well
			if (lastUnderId != null)
				summaryTable.registerCommodityUnderlying( lastUnderId, type);
		}
    }
    
    public void addCurrencyUpdate( PortfolioVersion version, String account, 
    		Currency currency, Runnable updater, long conversionTimeStamp) {
		// The account's currencies are reset first, so after this call they reflect only this
		// update.
		eventDispatcher.resetAccountCurrencies( version, account );
		eventDispatcher.addCurrencyUpdate( version, account, currency, updater, conversionTimeStamp);

    }
    
    /*
     * Removes the position, its contract and, for derivatives, all its underlyings from the tab
     */
	public void removePosition(final RiskPositionITF position, final String account,
			final ContractID conId, final RiskNavConstants.TabCategory tab) {
		// The key is built from the position and account alone; conId is used only for the
		// contract removals.
		final RiskKey key = createPositionRecord( position, account );
		eventDispatcher.removeKey( key, tab );
		// Only the Equity and Forex tabs also drop the key from the scenario store, and only when
		// one has been set.
		if ( tab == RiskNavConstants.TabCategory.Equity || tab == RiskNavConstants.TabCategory.Forex ) {
			final ScenarioRiskStore store = getPositionManager();
			if ( store != null ) {
				store.removeKey( key );
			}
		}
		eventDispatcher.removeContract( conId, tab );

		final ContractParameterITF contractParameter = position.getContractRisk().getContractParameter();
		if ( !contractParameter.isDerivative() ) {
			return;
		}
		ContractParameterITF underlying = contractParameter;
		// Walks the underlying chain of a derivative to its end and removes each underlying's
		// contract from the tab. For example, an option on a future on an index removes the
		// option, the future and the index contracts.
		while ( ( underlying = underlying.getUnderlying() ) != null ) {
			eventDispatcher.removeContract( underlying.getConid(), tab );
		}
	}

	public void addContractInfo(final PortfolioVersion version, final String account, final ContractID conId,
			final String label, final RiskNavConstants.TabCategory tab, final boolean local) {
		RiskNavConstants.TabCategory category = tab;
		// portfolio reports take the tab of the registered position
		if ( category == null || category.isPortfolioReport() ) {
			final ContractPosition position = RiskNavApp.getInstance().getPositionRegistry().findPosition( conId );
			if ( position != null ) {
				category = position.getTabCategory();
			}
		}
		if ( category != null ) {
			eventDispatcher.addContractInfo( version, account, conId, label, category, local );
		}
	}

	public void updatePrice(final PortfolioVersion version, final Double price, final ContractID conId,
			final String account, final PositionSource source, final RiskNavConstants.TabCategory tab) {
		// NaN and Double.MAX_VALUE are passed on as a missing price
		if ( price != null && !price.isNaN() && price.doubleValue() != Double.MAX_VALUE ) {
			// Only the int conid is passed on; an invalid price reaches the dispatcher as null
			// rather than being dropped.
			eventDispatcher.updatePrice( version, price, conId.getConid(), account, source, tab );
			return;
		}
		eventDispatcher.updatePrice( version, null, conId.getConid(), account, source, tab );
	}

	public void updateBondPosition(final PortfolioVersion version, final ContractID conId,
			final RiskPositionITF position, final String account, final boolean closedPosition,
			final ModelId modelId, final LimitValues limitValues) {
		// A null account makes the call do nothing, without a warning.
		if ( account != null ) {
			if ( position.getPositionRisk() == null ) {
				LogWriter.Warn(this, "Missing position risk", conId, account);
				return;
			}
			final RiskKey referenceData = new RiskKey( DbUtils.getContractId( position ), account, 0,
					DbUtils.getPositionId( position ) );
			final BondRiskEntry entry = BondRiskEntry.create( modelId,
					((IssuerITF)position.getContractRisk().getContractParameter()
							.getExtendedAttribute(ContractParameterDescriptors.ISSUER)).getIssuerId(),
					referenceData, position, closedPosition, limitValues );
			eventDispatcher.updateBondEntry( version, entry );
		}
	}

	public void clearAll(final PortfolioVersion version) {
		// Delegates to the dispatcher; this class keeps no data of its own for the version.
		this.eventDispatcher.clear( version );
	}
    
    /*************************************************************************************************/
    public void updatePosition(final PortfolioVersion version,
            final ContractID conId,
            final RiskPositionITF pos, final String account,
            final boolean local, 
            final RiskNavConstants.TabCategory tab,
            final ModelId modelId,
            final ContractID portfolioId,
            final LimitValues limitValues) {
        
        // A null account is ignored, the same as in updateBondPosition.
        if (account != null) {

            if (pos.getPositionRisk() == null) {
                LogWriter.Warn(this, "Missing position risk", conId, account);
                return;
            }
        	final String posStatus = (String)pos.getExtendedAttribute(RiskPositionDescriptors.POSITION_STATUS);
            
			// A local closed Forex position is only logged; other local closed positions become a
			// risk row without the size update that addPositionRisk makes.
			if ( local && "CLOSED".equals( posStatus ) ) {
				// CANNOT handle replace for FX
				if ( RiskNavConstants.TabCategory.Forex == tab ) {
					LogWriter.Warn(this, "ContractChanged events shouldn't be reported for CLOSED positions on forex tab!", 
							pos.getContractRisk().getContractParameter().getLabel(), account);
					return;
				}
				final BigDecimal size       = DbUtils.getSize( pos );
				final Double     price      = DbUtils.getMarketPrice( pos );
				final RiskMeasureValue rmv =  pos.getContractRisk()
	                .getRiskMeasure().getValue();
				final Double riskValue = DbUtils.getRiskValue(pos, limitValues);

				addRiskRow(version, pos, 
						account,
						price, 
						size, 
						rmv, 
						DbUtils.getFxConversion( pos ), 
						riskValue, 
						tab, 
						modelId,
						ContractPosition.isCashEquivalent( 
								pos.getContractRisk().getContractParameter(), tab), limitValues);
				return;
			}
            // Open positions replace their stored data through updatePosition rather than adding a
            // snapshot.
            final PositionRisk referenceData = PositionRisk.forContract( 
            		conId,
                    pos, account, local, modelId,
                    portfolioId, tab,  limitValues);
            eventDispatcher.updatePosition( version, referenceData, tab );
        }
    }

	public void clearCategory(final PortfolioVersion version, final RiskNavConstants.TabCategory category) {
		eventDispatcher.clearCategory(version, category);
	}
    
	public void addPositionSummary(final PortfolioVersion version,
			final ContractID conId,
			final RiskPositionITF pos,
			final String account, final boolean local,
			final RiskNavConstants.TabCategory tab,
			final ModelId modelId, final LimitValues limitValues) {
		// The risk check comes first, so a position without risk is logged even when the account
		// is null.
		if (pos.getPositionRisk() == null) {
            LogWriter.Warn(this, "Missing position risk", conId, account);
            return;
        }

		if ( account == null ) {
			return;
		}

		final String posStatus = (String)pos.getExtendedAttribute( RiskPositionDescriptors.POSITION_STATUS );

		// Computed once and used by both the closed-position risk row and the summary entry.
		final Double riskValue = DbUtils.getRiskValue(pos, limitValues);

		if ( local && "CLOSED".equals(posStatus) ) {
			final BigDecimal size       = DbUtils.getSize( pos );

			addRiskRow(version, pos, 
					account,
					DbUtils.getMarketPrice( pos ), 
					size, 
					pos.getContractRisk().getRiskMeasure().getValue(), 
					DbUtils.getFxConversion( pos ), 
					riskValue, 
					tab, 
					modelId,
					ContractPosition.isCashEquivalent( 
							pos.getContractRisk().getContractParameter(), tab ), limitValues);
			return;
		 }					
        final RiskKey referenceData = new RiskKey(
        		DbUtils.getContractId( pos ),
        		account, 0, DbUtils.getPositionId( pos ) );
        
		eventDispatcher.addPositionSummary( version, modelId, referenceData, riskValue, tab );
    }

	public void addRiskValues(final PortfolioVersion version,
			final ContractID conId,
			final BigDecimal size,
			final Double price,
			final BigDecimal value,
			final boolean closedPosition,
			final String account,
			final PositionSource source,
			final RiskNavConstants.TabCategory tab,
			final ModelId modelId,
			final boolean cashPosition,
			final LimitValues limitValues) {
		// The entry has no position object; the source is stamped on its key and is also passed to
		// the dispatcher as its own argument.
		final BasicRiskEntry entry = new BasicRiskEntry( modelId, null, size, price, value,
				closedPosition, cashPosition, limitValues );
		entry.getKey().setSource( source );
		eventDispatcher.addSourcedEntry( version, conId, entry, account, source, tab );
	}

	public void addSnapshotEntry( final PortfolioVersion version,
			final ContractID contractId,
			final RiskPositionITF riskPositionITF,
			final String account, 
			final PositionSource key,
			final RiskNavConstants.TabCategory tab,
			final ModelId modelId, final LimitValues limitValues) {
		
		// The entry carries only the position: size, price and value are null and both flags
		// false.
		final BasicRiskEntry entry = new BasicRiskEntry(
				modelId, riskPositionITF, 
				null, null, null,
				false, false, limitValues);
		
		eventDispatcher.addSnapshotEntry( version, contractId, entry, account, key, tab );
	}

	/***************************************************************************************************/
    public void clearPortfolio(String id) {
    	// Every tab is cleared for the id, then the scenario store, then the dispatcher's
    	// portfolio, snapshot and cash data, and last a ShowBlWindowListener task is submitted.
    	// The null checks let this run after close.
    	if (eventDispatcher != null) {
	    	for ( final RiskNavConstants.TabCategory tab : RiskNavConstants.TabCategory.values() ) {
		    	eventDispatcher.clearPortfolioTab( id, tab );
	    	}
    	}
    	if ( getPositionManager() != null ) {
	    	getPositionManager().clearPortfolio( id );
    	}
    	if ( eventDispatcher != null ) {
	    	eventDispatcher.clearPortfolio( id );
	    	eventDispatcher.clearPortfolioSnapshots( id );
	    	eventDispatcher.clearPortfolioCash( id );
	    	eventDispatcher.submit( new ShowBlWindowListener( this ) );
    	}
    }

	public void updatePortfolio(String id, String name) {
		// A null name means the portfolio is gone and clears it instead of updating.
		if ( name == null ) {
			clearPortfolio( id );
			return;
		}
		// The update is submitted as a task and is also passed straight to the dispatcher.
		eventDispatcher.submit( new PortfolioUpdateTask( this, id, name ) );
		eventDispatcher.updatePortfolio( id, name );
	}

	public void updateCash(final PortfolioVersion version, final ModelId modelId, final RiskKey key,
			final int forexConid, final Currency currency, final Double amount, final Double baseAmount,
			final String label, final RiskNavConstants.TabCategory tab) {
		final int conid = key.getContractId().getConid();
		// The cash conid comes from the currency and the key's conid; the row conid is forexConid
		// on the Forex tab and the key's conid elsewhere. For example, conid 42 and forexConid 7
		// give row conid 7 on Forex and 42 on Equity.
		final int cashConid = DbUtils.getCashConid( currency, conid, CannotResolveStore.CashType.Cash );
		final int rowConid = tab == RiskNavConstants.TabCategory.Forex ? forexConid : conid;
		// a zero amount removes the cash row
		if ( amount.doubleValue() == 0.0 ) {
			eventDispatcher.removeCash( cashConid, key.getAccount(), key.getPositionId(), tab );
			eventDispatcher.refreshCategory( tab );
			return;
		}
		eventDispatcher.addCashContract( version, cashConid, conid, rowConid, currency.toString(), label, tab );
		eventDispatcher.addCashRow( version, modelId, cashConid, conid, rowConid, currency.toString(),
				amount, baseAmount, key.getAccount(), key.getPositionId(), tab );
	}

	public void resetAccount(final PortfolioVersion version, final RiskNavConstants.TabCategory tab, final String account) {
		// Bond tab resets are ignored.
		if ( tab != RiskNavConstants.TabCategory.Bond ) {
			eventDispatcher.resetAccount( version, account, tab );
		}
	}

	public void updateCashBalances(final PortfolioVersion version, final ModelId modelId,
			final Map<CannotResolveStore.CashType, Map<PositionSource, Map<Currency, Double>>> balances,
			final Map<Currency, Double> baseBalances, final String account) {
		// The base balances are copied so later changes by the caller do not reach the dispatcher,
		// and null becomes an immutable empty map; the nested balances map is passed as given.
		final Map<Currency, Double> baseCopy = baseBalances == null
				? Collections.<Currency, Double>emptyMap() : new HashMap<>( baseBalances );
		eventDispatcher.updateCashBalances( version, modelId, account, balances, baseCopy );
	}
	
	public boolean isPositionPresent(String id) {
		// False while no scenario store has been set.
		if(positionManager == null) {
			return false;
		}
		return positionManager.containsPortfolio(id);
	}

	public Map<Contract.AssetType, AssetRisk> getRiskByAssetType(String portfolioId,
			String tableName, final RiskNavConstants.TabCategory category) {
			// No store for the category, including Bond before it is ready, gives an empty map
			// rather than null.
			PortfolioRiskDao dao = getStoreForCategory(category);
			if (dao == null) {
				return new HashMap<>();
			}
			return dao.getRiskByAssetType(portfolioId, tableName);
	}
	
	/**
	 * Falls back to an empty RiskDetails when the category has no store.
	 */
	public RiskDetails getRiskDetails( String portfolioId, String tableName, final RiskNavConstants.TabCategory category) {
		PortfolioRiskDao dao = getStoreForCategory(category);
		if ( dao == null ) {
			return new RiskDetails();
		}
		return dao.getRiskDetails( portfolioId, tableName );
    }

	/**
	 * Falls back to an empty RiskSummary when the category has no store.
	 */
	public RiskSummary getRiskSummary(String portfolioId, String containerType, final RiskNavConstants.TabCategory category ) {
		PortfolioRiskDao dao = getStoreForCategory(category);
		if ( dao == null ) {
			return new RiskSummary();
		}
		return dao.getRiskSummary( portfolioId, containerType );
	}

	public List<String> getPortfolioItems( String name )
		{
			return queryHelper.getPortfolioItems( name );
		}
	
    public Map<String, List<PositionEntry>> getPositionsByContract(
	    				final ContractID portfolioId, final String tableName,
    	final RiskNavConstants.TabCategory category) {
    	// Only five categories have an answer; Bond, VolatilityProducts and the portfolio-report
    	// tabs get an empty map.
    	switch ( category ) {
    	case StructuredProducts: 
    		return structuredStore.getPositionsByContract( portfolioId, tableName );
	    case MoneyMarket: 
	    	return moneyMarketStore.getPositionsByContract( portfolioId, tableName );
    	case Forex:
    		return forexStore.getPositionsByContract( portfolioId, tableName );
    	case Commodity:
    		return commodityStore.getPositionsByContract( portfolioId, tableName );
    	case Equity: 
    		return equityStore.getPositionsByContract( portfolioId, tableName );
    	default:
    		return new HashMap<>();
    	}
    }	

	public Double getTotalValue( String portfolioId, PositionEntry value, PortfolioTotalValueType rum) {
    	// Always asks the equity store, whatever tab the entry comes from.
    	return equityStore.getTotalValue( portfolioId, value, rum );
    }

    public List<IaTraderIf.Pos> getPositions( String ownerId, 
    		final RiskNavConstants.TabCategory category) {
    	// A null category and the portfolio-report tabs return all positions of the equity store;
    	// Bond returns null, not an empty list, until bonds are ready.
    	if ( category == null ) {
    		return equityStore.getAllPositions( ownerId );
    	}
		switch ( category ) {
		case Bond:
			return eventDispatcher.isBondReady() ? bondStore.getPositions( ownerId ) : null;
		case StructuredProducts:
			return structuredStore.getPositions( ownerId );
		case MoneyMarket: 
	        return moneyMarketStore.getPositions( ownerId );
	    case Forex:
	        return forexStore.getPositions( ownerId );
		case Portfolio:
		case OnDemandVar:
		case OnDemandMarginSens:
			return equityStore.getAllPositions( ownerId );
		case Commodity:
			return commodityStore.getPositions( ownerId );
		case VolatilityProducts:
		    return volProdStore.getPositions( ownerId );
		case Equity:
    		return equityStore.getPositions( ownerId );
	    default:
	    	return Collections.emptyList();
    	}
    }

    public boolean hasPositions(String ownerId, final RiskNavConstants.TabCategory category) {
    	// Mirrors getPositions: a null category and the portfolio-report tabs check all equity
    	// positions, and Bond is false until bonds are ready.
    	if ( category == null )
    		return equityStore.hasAnyPositions( ownerId );
    	final boolean result;
		switch ( category ) {
		case Bond:
			result = eventDispatcher.isBondReady() && bondStore.hasPositions( ownerId );
			break;
		case StructuredProducts:
			result = structuredStore.hasPositions( ownerId );
			break;
		case MoneyMarket: 
	        result = moneyMarketStore.hasPositions( ownerId );
	        break;
	    case Forex:
	        result =  forexStore.hasPositions( ownerId );
	        break;
	    case Commodity:
	        result =  commodityStore.hasPositions( ownerId );
			break;
	    case VolatilityProducts:
	        result =  volProdStore.hasPositions( ownerId );
			break;
		case Equity:
			result = equityStore.hasPositions( ownerId );
    		break;
		case Portfolio:
		case OnDemandVar:
		case OnDemandMarginSens:
			result = equityStore.hasAnyPositions( ownerId );
			break;
	    default:
	    	result = false;
	    	break;
		}
    	return result;
    }

    private PortfolioRiskDao getStoreForCategory(final RiskNavConstants.TabCategory category) {
		final PortfolioRiskDao result;
		// Unlike getPositions, the portfolio-report tabs map to no store, and Bond maps to none
		// until bonds are ready; a null category throws NullPointerException from the switch.
		switch ( category ) {
		case Bond:
			result = eventDispatcher.isBondReady() ? bondStore : null;
			break;
		case StructuredProducts:
			result = structuredStore;
			break;
		case MoneyMarket: 
			result = moneyMarketStore;
			break;
	    case Forex:
	        result =  forexStore;
	        break;
		case Commodity:
			result = commodityStore;
			break;
	    case VolatilityProducts:
			result = volProdStore;
			break;
		case Equity:
			result = equityStore;
    		break;
		default:
			result = null;
			break;
		}
		return result;
	}

    public PortfolioPnlSummary getPortfolioPnl( String owner )
	{
    	// Answers from the equity store only, and null after close.
    	final PortfolioRiskDao store = equityStore;
		return store != null ? store.getPortfolioPnl(owner) : null;
	}

	public PortfolioExposureSummary findRecord( String portfolioId, final RiskNavConstants.TabCategory category ) {
		// Null when the category has no store.
		PortfolioRiskDao store = getStoreForCategory(category);
		return store != null ? store.findRecord(portfolioId) : null;
	}
	
	public Set<Contract.AssetType> getAssetTypes( String portfolioId )
	{
		// Empty set after close, when the equity store is null.
		final PortfolioRiskDao store = equityStore;
		return store != null ? store.getAssetTypes(portfolioId) : Collections.<Contract.AssetType>emptySet();
	}

	@Override
	public AccountIdResolver getConnectionSource()
		{
			return queryHelper;
		}

	private void addRiskRow(final PortfolioVersion version,
			RiskPositionITF position, 
			String account,
			Double price,
			BigDecimal size,
			RiskMeasureValue valueData,
			Double conversion, Double riskValue, RiskNavConstants.TabCategory tab,
			ModelId modelId, final boolean isCash, final LimitValues limitValues) {

		// Shared by the local closed-position branches of addPositionRisk, updatePosition and
		// addPositionSummary.
		BasicRiskEntry entry = BasicRiskEntry.create(position,
				account, price, size,
				modelId, tab, valueData,
				conversion, riskValue,
				isCash, limitValues);
		
		eventDispatcher.addRiskRow( version, entry, tab );
	}

	@Override
	public Connection getConnection() {
		// If opening fails the field stays null, so the next call tries again.
		if ( connection == null ) {
			connection = openConnection();
		}
		return connection;
	}

	public Set<ContractID> getContractIds() {
		Set<ContractID> result = new HashSet<>();
		// Empty until package code sets the statement through setConIdStatement; column 1 is read
		// as an int conid, and an SQLException returns what was read so far.
		if ( conIdStatement != null ) {
			ResultSet resultSet = null;
			try {
				resultSet = conIdStatement.executeQuery();
				while (resultSet.next()) {
					result.add( new ContractID( resultSet.getInt( 1 )));
				}
			} catch (SQLException e) {
				LogWriter.Error(this, e);
			} finally {
				DbUtils.closeQuietly(resultSet);
			}
		}
		return result;
	}

	protected static RiskKey createPositionRecord(RiskPositionITF position, String account) {

		// removePosition builds its key through this method from the position and account.
		return RiskKey.fromPosition( position, account );
	}

	public static Connection openConnection() {
		Connection conn = null;
		try
		{
			// Each call opens a new connection to the same named in-memory database; a failure is
			// logged and null returned.
			conn = DriverManager.getConnection("jdbc:hsqldb:mem:risk", "sa", "");
		}
		catch ( SQLException e )
		{
			LogWriter.Error( RiskRdbms.class, e );
		}

		return conn;
	}

	public static String getRiskViewName( RiskNavConstants.TabCategory tab ) {
		String risk = riskViewName;
		if (tab != null) {
			// A null tab, or one without a case such as OnDemandVar, keeps the default view; for
			// example OnDemandMarginSens gives "View_Margin" and Bond gives "BondRisk".
			switch (tab) {
			case Bond:
				risk = "BondRisk";
				break;
			case StructuredProducts:
				risk = RiskViewNames.STRUCTURED_PRODUCTS;
				break;
			case MoneyMarket:
				risk = RiskViewNames.MONEY_MARKET;
				break;
			case Forex:
				risk = RiskViewNames.FOREX;
				break;
			case Portfolio:
				risk = "view_pfrisk";
				break;
			case OnDemandMarginSens:
				risk = "View_Margin";
				break;
			case Commodity:
				risk = RiskViewNames.COMMODITY;
				break;
			case VolatilityProducts:
				risk = RiskViewNames.VOLATILITY_PRODUCTS;
				break;
			case Equity: 
				risk = EquityTables.RISK_VIEW;
				break;
		    default:
			}
		}
		return risk;
	}
	

	public static String getContractViewName( RiskNavConstants.TabCategory tab ) {
		String contract = contractViewName;
		if (tab != null) {
			// OnDemandVar and a null tab also fall back to the default contract view; Bond gives
			// the table name "Bond".
			switch (tab) {
			case Bond:
				contract = "Bond";
				break;
			case StructuredProducts:
				contract = ContractViewNames.STRUCTURED_PRODUCTS;
				break;
			case MoneyMarket:
				contract =  ContractViewNames.MONEY_MARKET;
				break;
			case Forex:
				contract =  ContractViewNames.FOREX;
				break;
			case Portfolio:
			case OnDemandMarginSens:
				contract = "view_pfcontract";
				break;
			case Commodity:
				contract = ContractViewNames.COMMODITY;
				break;
			case VolatilityProducts:
				contract =  ContractViewNames.VOLATILITY_PRODUCTS;
				break;
			case Equity:
				contract = ContractViewNames.EQUITY;
				break;
			default:
			}
		}
		return contract;
	}
	
	
	public boolean checkAlarm(AlarmDefinition test, String portfolioId, Set<RiskMeasure> measures) {
		
		boolean result = false;

		// Evaluates only with a portfolio id and an unsuppressed alarm, and a bond alarm also
		// needs isReady; otherwise the result stays false.
		if (portfolioId != null
				&& !test.isSuppressed()
				&& ( test.getScope().getCategory() != RiskNavConstants.TabCategory.Bond 
				|| isReady() ) ) {
			result = AlarmQueryBuilder.evaluate( getConnection(), test, portfolioId, measures);
		}
		return result;
	}
	
	public OnDemandVarReport getOnDemandVar(final long expId) {
		// Null when the dispatcher holds no on-demand VaR state.
		final SubscriptionState onDemandState = this.getEventDispatcher().getOnDemandVarState();
		return onDemandState != null ? onDemandState.getReport( expId ) : null;
	}

	public MarginSensReport getOnDemandMarginSens(final long expId) {
		// Null when the dispatcher holds no margin sensitivity state.
		final MarginSensState onDemandMarginSens = this.getEventDispatcher().getOnDemandMarginSensState();
		return onDemandMarginSens != null ? onDemandMarginSens.getReport( expId ) : null;
	}
	
	
	// Listener keeps references that we want to get cleared 
	public void close() {
		// The dispatcher is shut down before the scenario store stops and is released only after
		// the store is disposed. Afterwards the dispatcher, stores and helpers are null, so only
		// methods that check for null, such as clearPortfolio and isPositionPresent, still work.
		this.eventDispatcher.shutdown();

        positionManager.stopUpdates();
        positionManager.dispose();
        eventDispatcher.release();
        
        positionManager = null;
        eventDispatcher = null;
        
        forexStore = null;
	    equityStore = null;
	    commodityStore	 = null;
	    moneyMarketStore = null;
		structuredStore  = null;
	    volProdStore     = null;
	    bondStore        = null;
		queryHelper = null;
		summaryTable = null;
    }

	public static void setSkipChecks(boolean skipChecks) {
		// Static, so the setting applies to every instance.
		RiskRdbms.skipChecks = skipChecks;
	}

	public static boolean isSkipChecks() {
		return skipChecks;
	}
	
	public static boolean isChecking() {
		// The inverse of isSkipChecks.
		return !isSkipChecks();
	}

	/**
	 * Returns the shared static map itself, not a copy.
	 */
	static Map getTableNames() {
		return tabCategoryTables;
	}

	/**
	 * This and the following static accessors let package code read or set private fields of a
	 * given instance; the setters return the value they stored.
	 */
	static AccountIdResolver helperOf(RiskRdbms rdbms) {
		return rdbms.queryHelper;
	}

	static ScenarioRiskStore setPositionManager(RiskRdbms rdbms, ScenarioRiskStore store) {
		return rdbms.positionManager = store;
	}

	static IndustryRiskManager setSummaryTable(RiskRdbms rdbms, IndustryRiskManager manager) {
		return rdbms.summaryTable = manager;
	}

	static ScenarioRiskStore positionManagerOf(RiskRdbms rdbms) {
		return rdbms.positionManager;
	}

	static IndustryRiskManager summaryTableOf(RiskRdbms rdbms) {
		return rdbms.summaryTable;
	}

	static PreparedStatement setConIdStatement(RiskRdbms rdbms, PreparedStatement statement) {
		return rdbms.conIdStatement = statement;
	}

	/**
	 * Builds one position SELECT branch for the given table.
	 */
	static String positionSelectFor(RDBMS.RegularTableNames tableNames, String accountId, String tableName) {
		return buildPositionSelect(tableNames, accountId, tableName);
	}

	static String contractSelectFor(RDBMS.RegularTableNames tableNames) {
		return buildContractSelect(tableNames);
	}

	static String contractViewSqlOf(RiskRdbms rdbms, RDBMS.RegularTableNames tableNames) {
		return rdbms.buildContractViewSql(tableNames);
	}

	private static String buildPositionSelect(RDBMS.RegularTableNames tableNames, String accountId, String tableName) {
		// the account id is embedded as a string literal, so its quotes are doubled
		final String quotedAccount = String.valueOf(accountId).replace("'", "''");
		// Rows with conid 0 or with transformedVolProd set are left out, and the text ends in
		// "union all" so callers can join further branches after it.
		return " select comboconid, longShort,CONVERT(conid,VARCHAR(45)),CONVERT(underId,VARCHAR(45)), futunderid, islikefut, underId, size, isComboLeg, price, frozenPrice,  closePrice, underPrice, currency, conversion, conversionIsNaN, value, valueIsNaN, avgCost, avgCostIsNaN, investmentValue, investmentValueIsNaN, pNl,pNlIsNaN,pNlDay,pNlDayIsNaN,pnlRealized,pnlRealizedIsNaN,pnlMtd, pnlMtdBase, pnlYtd, pnlYtdBase, mtmMtd, mtmMtdBase, mtmYtd, mtmYtdBase, TRIM('" + quotedAccount + "'),pfid,selected from " + tableName + " where (NOT (conid = 0 OR transformedVolProd)) union all ";
	}
	
	private static String buildContractSelect(RDBMS.RegularTableNames tableNames) {
		// The category name is written into each row as a literal column next to the contract
		// columns.
		String categoryName = tableNames.getTabCategory().name();
		String contConTable = tableNames.getContractTable();
		
		StringBuilder builder = new StringBuilder();
		// Combo rows lose expiry, futUnderId and futExpiry, and a missing COMBOORDER becomes -1,
		// as in buildContractViewSql; here the contract table is aliased R and the risk table C.
		builder.append( " select distinct comboconid, conid,CONVERT(conid,VARCHAR(45)),currency,description,CASEWHEN(COMBO IS NULL, expiry, NULL) as expiry, ASSETORDER, "
				+ "CASEWHEN(COMBOORDER IS NULL, -1, COMBOORDER) as COMBOORDER,"
				+ "symbol,CONVERT(underId,VARCHAR(45)), CASEWHEN(COMBO IS NULL, futUnderId, NULL) as futUnderId, "
				+ "CASEWHEN(COMBO IS NULL, futExpiry, NULL) AS futExpiry, NULL, assetType, TRIM('")
				.append( categoryName).append( "'), combo \n           FROM ").append(contConTable)
				.append(" R JOIN ").append(tableNames.getRiskTable()).append(" C ON (C.CONID=R.CONID) \n");
		
		appendExclusions(tableNames, builder);
		
		// The trailing UNION ALL lets callers append the next branch.
		builder.append( "\n\nUNION ALL " );

		return  builder.toString();
	}

	static void appendExclusions(RDBMS.RegularTableNames tableNames, StringBuilder builder) {

		// A null or empty exclusion list appends nothing. Otherwise the clause has one subquery
		// per excluded table, joined with OR. For example, tables A and B give "WHERE NOT (conid
		// in (select conid from A) OR conid in (select conid from B))".
		final RDBMS.RegularTableNames[] excluded = tableNames.getRelatedTableNamesToExcludeInView();
		if ( excluded != null && excluded.length > 0 ) {
			
			builder.append("           WHERE NOT (conid in (select conid from ").append(excluded[0].getContractTable()).append(") ");
			
			for ( int i = 1; i < excluded.length; i++ ) {
				builder.append(" OR conid in (select conid from ").append(excluded[i].getContractTable()).append(") ");
			}
			builder.append(") ");
		}
	}

}
