/*
 * Keeps one portfolio's subscription state and turns user actions into risk-feed subscriptions for
 * every portfolio in its group. The constructor loads the portfolio's settings by name and pushes
 * the stored base currency, reference contract and NaN flag. Most feed calls loop over
 * `portfolioGroups.getGroupPortfolios(parent.getName())`, and an aggregate drops its own name from
 * that list first. The OSA methods first remove the existing OSA of a type and build an
 * `OsaCustomScenario`. They store it on the category's `OsaPortfolio` tab, and `subscribeModel`
 * then marks it pending and sends a copy per member portfolio. The class also tracks pause and
 * global-risk state, hedge selections, confidence and the menus.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.rdbms.RealRiskUpdater;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.db.rdbms.ScenarioRiskUpdater;
import com.solvirix.riskNav.driver.MenuProvider;
import com.solvirix.riskNav.model.AccountOsaRequest;
import com.solvirix.riskNav.model.HedgeEntry;
import com.solvirix.riskNav.model.OsaInstrument;
import com.solvirix.riskNav.model.OsaCustomScenario;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.UnderlyingExpiry;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.SelectionKey;
import com.solvirix.riskNav.model.SubscriptionModel;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.tps.RfaModel;
import com.solvirix.riskNav.model.tps.ScenarioTracker;
import com.solvirix.riskNav.ondemand.OnDemandBasket;
import com.solvirix.riskNav.ondemand.OnDemandRisk;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PortfolioSettings;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavOptions;
import com.solvirix.riskNav.view.menu.PortfolioMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.IaTraderIf;
import riskenv.IaTraderIf.Pos;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.RiskFeedITF;

import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * Class that contains active subscription and arranges OSA processing
 * 
 *
 */
public class PortfolioSubscriptionManager implements EmptyCheck {

	/**
	 * Last pause state applied by `applyPause`; `setPausedFlag` overwrites it without calling the
	 * feed, so the next `applyPause` compares against that value.
	 */
	private boolean paused = false;
	
	/**
	 * Written only by `logSuspend` and read by `isSuspended`.
	 */
	private boolean suspended = false;
	
	private final Portfolio parent;
	
	/* --------------------------------------------------------------------------------------------------------------------- */
	/*
	/* Active State
	/* 
	/* --------------------------------------------------------------------------------------------------------------------- */

	private boolean active = false;
	
	private boolean globalRisk = false;
	
	private SubscriptionModel model = null;
	
	/**
	 * Session object that supplies the member portfolio names for each feed call.
	 */
	private RiskNavHost portfolioGroups = null;


	
	/**
	 * Selected position keys. The `SelectionKey.WHOLE_PORTFOLIO` entry means every position counts
	 * as selected.
	 */
	private Set<SelectionKey> selections = null;

	/**
	 * Local confidence, used only while the portfolio is not linked; `getConfidence` otherwise
	 * reads the master's plot settings.
	 */
	private  RiskNavConstants.Confidence confidence = null;
	
	private PortfolioSettings settings = null;

	private RiskFeedITF riskFeed;
	
	private final List<PortfolioMenuItem> menuItems = new ArrayList<PortfolioMenuItem>();
	
	private final List<PortfolioMenuItem> extraMenuItems = new ArrayList<PortfolioMenuItem>();
	
	/**
	 * Volatile so that the unlocked check in `getMenuItems` sees the value written under the lock
	 * in `loadMenuItems`.
	 */
	private volatile boolean menusLoaded = false;
    
    /**
     * Starts from the same setting as `nanAsZero` but is changed separately through `setZeroNans`.
     */
    private volatile boolean zeroNans = false;

	/**
	 * Value reported by `isNull`; it is set only in the constructor.
	 */
	private volatile boolean nanAsZero = false;

	/**
	 * Stays null for a whole portfolio, because the constructor creates both on-demand handlers
	 * only for other portfolios.
	 */
	private OnDemandRisk onDemandRisk = null; 
	
	private OnDemandBasket onDemandBasket = null;

	
	/* --------------------------------------------------------------------------------------------------------------------- */
	/*
	/* Constructor 
	/* 
	/* --------------------------------------------------------------------------------------------------------------------- */
	public PortfolioSubscriptionManager( Portfolio portfolio
	                                   , RiskFeedITF    riskFeed
	                                   )
	{
		parent = portfolio;
		
		if( !parent.isWholePortfolio() )
		{
			onDemandRisk = new OnDemandRisk(parent);
			onDemandBasket = new OnDemandBasket(parent);
		}
		
		// Settings are looked up by portfolio name, and `getSettings` returns this same object for
		// the life of the manager.
		settings = Messages.getSession().getSettingsStore().getSettings( parent.getName() );
		
		this.riskFeed = riskFeed;

		model = new SubscriptionModel(); 
		// Must be assigned before `setBaseCurrency` and `setReferenceContract` run below, since
		// both read the group portfolio list from it.
		portfolioGroups = Messages.getSession();

		selections = new HashSet<SelectionKey>();
		
		confidence = settings.getConfidence();
		
		Currency baseCurrency = settings.getBaseCurrency();
		if( baseCurrency != null) {
			// Pushes the stored currency to the feed for each member. `setBaseCurrency` itself
			// does nothing for a read-only or frozen portfolio.
			setBaseCurrency(baseCurrency);
		}
		if( RiskNavOptions.isReferenceContractEnabled() )
		{
            ContractID refContractId = settings.getReferenceContract();
            
			// `setReferenceContract` repeats these checks, so they only skip the call early.
			if( refContractId != null
                && (!ContractID.INVALID_CONID.equals( refContractId )) )
			{	
				setReferenceContract(refContractId);
			}
		}

        this.zeroNans = settings.isNanAsZero();
		this.nanAsZero = settings.isNanAsZero();
		// Mirrors the setting into the global `RN.NanAsZero` flag at construction.
		Messages.setFlag( "RN.NanAsZero", settings.isNanAsZero() );
        // Hands a `ConfidenceUpdater` for this manager to the `Messages` scheduler with a delay
        // argument of -100.
        Messages.schedule( new ConfidenceUpdater(this), -100L );
	}
	
	/**
	 * @return the on demand risk handler, null for a whole portfolio
	 */
	public OnDemandRisk getOnDemandRisk() {
		return onDemandRisk;
	}
	
	public OnDemandBasket getOnDemandBasket() {
		return onDemandBasket;
	}
    
	/**
	 * Stores the show pnl flag and re-subscribes the portfolio names
	 * on the real risk and scenario updaters.
	 * 
	 * @param show
	 *            the show pnl flag
	 */
	public void subscribeAll( boolean show  )
	{
		// The show-PnL flag is saved before any check, so it persists even when one of the early
		// returns below skips the re-subscription.
		getSettings().setShowPnl( show );

		/* Re-subscription with the new show pnl flag  */
		RiskNavContext ctx = parent.getContext();
		RiskDatabase rdbms = parent.getRdbms();
		
		Set<String> names = getPortfolioNames();

		// Without a context, a database, any OSA names or any of the three collaborators, nothing
		// is resubmitted and the global flag is left unchanged.
		if( ctx == null || rdbms == null )
		{
			return;
		}	

		if( names == null
		    || names.isEmpty() )
		{
			return;
		}
	
		RiskCacheManager cache = RiskCacheManager.getInstance();
		
		OlapModel olap = ctx.getOlapModel();
		
		RealRiskUpdater pnlUpdater = rdbms.getDispatcher();
		
		ScenarioRiskUpdater scenRdbms = rdbms.getScenarioRiskUpdater();
	
		if( pnlUpdater == null
		    || scenRdbms == null
		    || olap == null )
		{
			return;
		}
		
		// The show-PnL value is written into the `RN.NanAsZero` global flag just before the tasks
		// are queued.
		Messages.setFlag( "RN.NanAsZero", show );
		
		// Each updater gets its own task, and both tasks receive the same `names` set and OLAP
		// model. The PnL task and the scenario task run on their respective updaters.
		pnlUpdater.submit( new PnlResubscribeTask( this
										   , show
										   , pnlUpdater
										   , names
										   , olap
										   , cache
										   , ctx ) );
		
		scenRdbms.submit( new ScenarioResubscribeTask( this
											   , show
											   , scenRdbms
											   , names
											   , olap
											   , cache
											   , ctx ) );
	}
	
	
	/**
	 * Prepare portfolio name plus all possible OSA prefixes 
	 */
	private Set<String> getPortfolioNames()
	{	
		return collectOsaNames(parent);
	}
	
	/**
	 * Builds the set of feed names for a portfolio: its own name, plus each OSA prefix of each
	 * volatility tab joined to that name. A null portfolio or a null name gives an empty set.
	 * Example: portfolio `P` with a tab whose Regular OSA name is `R_` yields `{P, R_P}`.
	 */
	public static Set<String> collectOsaNames(final Portfolio portfolio)
	{
		Set<String> names = new HashSet<String>();

		if( portfolio == null )
		{
			return names;
		}
		
		/* Whole PF name */
		String pfName = portfolio.getName();
		
		if( pfName == null )
		{
			return names;
		}
		
		names.add( pfName );
	
		for( TabCategory category : TabCategory.values() )
		{
			// Categories without a volatility tab add nothing.
			OsaPortfolio sliceCategory =
				portfolio.getGroup().findVolatilityTab( category );

			if( sliceCategory != null )
			{
				for( OsaType osat : OsaType.values() )
				{
					addPrefixed( names, sliceCategory.getOsaName( osat ), pfName );
				}
			}
		}
		
		return names;
	}

	/**
	 * OSA types the tab has no name for return a null prefix, and those types are skipped.
	 */
	private static void addPrefixed( Set<String> names, String prefix, String pfName )
	{
		if( prefix != null )
		{
			names.add( prefix + pfName );
		}
	}

	
	/**
	 * @param enable 
	 */
	public void setZeroNans( boolean enable )
	{
		zeroNans = enable;
	}
	
	public boolean getZeroNans()
	{
		return zeroNans;
	}

	/**
	 * Set db handling to pnl updates
	 * 
	 * @param show
	 */
	private void applyDbHandling( boolean show )
	{
		RiskDatabase rdbms = parent.getRdbms();
		
		RealRiskUpdater pnlUpdater = ( rdbms == null ? null : rdbms.getDispatcher() );
		
		if( pnlUpdater == null )
		{
			LogWriter.Warn( this, "Cannot set db handling because couldn't retrieve a RealRiskUpdater" );
			
			return;
		}

		pnlUpdater.setDbHandler( new DbHandlingTask(this,show) );
	}

	/**
	 * @return the NaN-as-zero state
	 */
	@Override
	public boolean isNull() 
	{
		return nanAsZero;
	}

	/**
	 * @return if the subscriptions are suspended
	 */
	public boolean isSuspended() 
	{
		return suspended;		
	}

	/**
	 * @param p_pause if true the subscriptions are suspended, if false the subscriptions are resumed
	 */
	public void setPaused( final boolean p_pause )
	{
		if( SwingUtilities.isEventDispatchThread() )
		{
			applyPause( p_pause );
		}
		else
		{
			RiskNavContext ctx = parent.getContext();
			
			if( ctx != null )
			{
				Messages.scheduleOnEdt( new PauseTask(this,p_pause), ctx.getRefreshDelay().longValue() );
			}
		}
	}
	
	/**
	 * Use just to set Up boolean flag
	 * 
	 * @param b
	 */
	public void setPausedFlag( boolean b )
	{
		this.paused = b;
	}
	

	/**
	 * Change PF subscription pause state
	 * 
	 * @param paused
	 */
	private void applyPause( boolean paused )
	{
		if( parent.isClosed() )
		{
			LogWriter.Info( this, "Already closed, can't change pause state" );
			
			return;
		}
		
	
		if( paused != this.paused )
		{
			this.paused = paused;
            
			List<String> groups =
				this.portfolioGroups.getGroupPortfolios( parent.getName() );

			// An aggregate's own name is removed, so only its member portfolios are suspended or
			// resumed.
			if( parent.isAggregate() )
			{
				groups.remove( parent.getName() );
			}
				
			if( paused )
			{
				for( String portfolios : groups )
				{
					riskFeed.suspendPortfolio( portfolios );
				}
			}
			else
			{
				for( String portfolios : groups )
				{
					riskFeed.resumePortfolio( portfolios );
				}
			}
		}

		// Paused portfolios and linked portfolios stop here without touching their OSAs.
		if( paused
		    || parent.isLinked() )
		{
			return;
		}
				
		List<OsaPortfolio> osAs =
			parent.getGroup().getVolatilityTabs();
		
		for( OsaPortfolio osa : osAs )
		{
			for( OsaType osaType : OsaType.values() )
			{
				// For a Regular OSA this only resets the scan state. Other types are removed and
				// subscribed again only if a request is stored for them.
				refreshOsa( osa, osaType );
			}
		}
	}
	
	/**
	 * log the information about suspending/resuming
	 * 
	 * @param susp
	 * @param portfolio
	 */
	protected void logSuspend(boolean susp, String portfolio) {
		final String debugMessage = (susp) ? "SUSPENDED" : "RESUMED";

		LogWriter.Info( this, debugMessage, portfolio, parent.getName() );
		suspended = susp;
	}

	
	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active
	 *            the active to set
	 * @param force
	 *            apply even if the state is unchanged
	 */
	public void setActive( boolean active, boolean force )
	{
		if( this.active != active
		    || force )
		{
			this.active = active;
            
			getSettings().setShowTotals( active );

			List<String> groups =
				this.portfolioGroups.getGroupPortfolios( parent.getName() );

			if( parent.isAggregate() )
			{	
				groups.remove( parent.getName() );
			}
		
			for( String portfolios : groups )
			{
				setGlobalRisk( portfolios, this.active );
			}
		
			if( ! this.active )
			{
				parent.clearGlobalRisk();
			}

			/* Update Plot Slicer */
			RiskNavContext ctx = parent.getContext();
		
			if( ctx == null )
			{
				return;
			}			
			
			OlapModel olap = ctx.getOlapModel();
			
			if( olap == null )
			{
				return;
			}			

			olap.getPlotSlicer().update( olap.getView().getSelection() );
		}
	}
	
	/**
	 * Set an arbitrary global risk subscription  
	 * 
	 * @param portfolio
	 * @param active true subscribe, false unsubscribe
	 * 
	 */
	protected synchronized void setGlobalRisk( String portfolio, boolean active )
	{
		if( active )
		{
			LogWriter.Info( this, parent.getName(), portfolio, " subcribed for global risk" );

			riskFeed.subscribeGlobalRiskMeasures( portfolio);
			return;
		}
		else
		{
			LogWriter.Info( this, parent.getName(), portfolio, " removed for global risk" );
			
			riskFeed.unsubscribeGlobalRiskMeasures( portfolio );
		}	
		
		parent.getGroup().getSummaryTab().refresh(  );
	}
	
	public boolean isGlobalRisk() 
	{
		return globalRisk;
	}
	

	
	/**
	 * @return the model
	 */
	public SubscriptionModel getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(SubscriptionModel model) {
		this.model = model;
	}

	/* --------------------------------------------------------------------------------------------------------------------- */
	/*
	/*	
	/* Subscription methods
	/* 
	/* --------------------------------------------------------------------------------------------------------------------- */
	/**
	 *  Subscribes category, check if whole PF category and if so, send request
	 * 
	 * @param category
	 * @param req
	 * @param instruments
	 */
	public void subscribeCategory( TabCategory category
	                             , final OsaCustomScenario req
	                             , final List<OsaInstrument> instruments
	                             )
	{

	       LogWriter.Info( this, category, ( instruments == null ? "WHOLE PF" : Arrays.asList( instruments.toArray() ) ), req.describe() );
		
	 	// The old Regular OSA of this category is removed before the tab is looked up, so it is
	 	// gone even if the method then returns for a missing tab.
	 	removeOsa( category, OsaType.Regular );
		
		
		OsaPortfolio sliceCategory = getOsa( category );
		
		if( sliceCategory == null )
		{
			return;
		}
		
		sliceCategory.setRequest( req, instruments );
		
		Set<ContractID> positions = null;

		// The whole-portfolio flag comes from the tab's Regular portfolio, not from `parent`.
		boolean wholePf = 
			sliceCategory.getPortfolio( OsaType.Regular ).isWholePortfolio();
		
		if ( instruments == null )
		{
			subscribeModel( req, wholePf, positions );
			return;
		}

		if( instruments.contains( OsaInstrument.ALL_INSTRUMENTS )
		    || instruments.contains( OsaInstrument.ALL_POSITIONS ) )
		{
			subscribeModel( req, wholePf, positions );
			return;
		}
		
		positions = new HashSet<ContractID>();
		for( OsaInstrument position : instruments )
		{
			positions.add( position.getContractId() );
		}

		subscribeModel( req, wholePf, positions );
	}
	
	/**
	 * Removes the existing OSA of the type and subscribes it again
	 * 
	 * @param type
	 * @param category
	 */
	public void subscribeOsa( final OsaType type
	                        , final TabCategory category
	                        )
	{
		switch( type )
		{
        	case Regular:
	        case CustomCompact:
	        case ClsCompact:
                LogWriter.Info( this, category, type.getDebugID() );
                removeOsa( category, type );
                break;
        
        	default:
	    	    LogWriter.Error( this, "Not supported general subscription, use dedicated method!", type );
	    	    return;
		}	
		

		/* Create model */
		OsaCustomScenario oRfa = createOsa( type, category );
		
		 
		OsaPortfolio slice = getOsa(category);
		
		if( slice == null )
		{
			return;
		}
		
		slice.setRequest( oRfa, null );
		
		// Adds the volatility tabs of the type's portfolio group to the plot slicer, and only when
		// the tab already has a portfolio for that type.
		if( slice.hasPortfolio( type ) )
		{
			addToPlotSlicer( slice.getPortfolio( type ).getGroup().getVolatilityTabs() );
		}
	
		
		subscribeModel( oRfa, true, null );	
	}

	/* --------------------------------------------------------------------------------------------------------------------- */
	/*
	/*	
	/* OSA Creation
	/* 
	/* --------------------------------------------------------------------------------------------------------------------- */
	/**
	 * Create RFA of respective OSA type 
	 * 
	 * @param type
	 * @param category
	 * @return
	 */
	private OsaCustomScenario createOsa( OsaType type
	                                           , TabCategory category
	                                           )
	{
		OsaCustomScenario oRfa = null;
		
		/* Create OSA RFA scenario identifier */
		final String scenId =
				type.createPrefix( category );
	
		switch ( type )
		{
			case Regular:
				oRfa = new OsaCustomScenario( type,
												   scenId,
														category,
														parent.getRiskParameters(),
														null );  /* == None*/
				break;
				
			case CustomCompact:
				oRfa = new OsaCustomScenario( type,
														        scenId,   
														        category,
														        parent.getRiskParameters(),
														        VolatilityScenario.CoordinatedScenario );
				break;

			case ClsCompact:
				oRfa = new OsaCustomScenario( type,
														        scenId,   
														        category,
														        parent.getRiskParameters(),
														        VolatilityScenario.ClsCoordinatedScenario );
				break;
				
			default:
				LogWriter.Error( this, "Unsupported osa type!", type );
				return null;
		}

		return oRfa;
	}

	
	/**
	 * Add osa groups to the plot slicer 
	 * 
	 * @param osaGroups
	 */
	private void addToPlotSlicer( List<OsaPortfolio> osaGroups )
	{
		if( parent == null )
		{
			return;
		}
		
		RiskNavContext ctx =
			parent.getDetailContext();
		
		if( ctx == null )
		{
			return;
		}
		
		OlapModel olap =
			ctx.getOlapModel();
		
		if( olap == null )
		{
			return;
		}
		
		for( OsaPortfolio osaGroup : osaGroups )
		{
			olap.addPlotSlicerItems( osaGroup.getPlotSlicerItem() );
		}
	}

	/**
	 * Currently support one osa date for each category 
	 * 
	 * @param cat
	 * @param exp
	 */
	public void subscribeCustomDate( TabCategory cat, Expiry exp )
	{	
		removeOsa( cat, OsaType.CustomDate );
		
		final String prefix =
			OsaType.CustomDate.createPrefix( cat );

		OsaCustomScenario oRfa = new OsaCustomScenario( OsaType.CustomDate, prefix, cat, exp, parent.getRiskParameters() );
		
		/* Set filters and/or add known osa instruments */
		OsaPortfolio sliceCat = parent.getGroup().findVolatilityTab( cat );
		
		List<UnderlyingExpiry> instrs =
			OsaSubscriptionModel.collectPositions( sliceCat, null, exp );

		for( UnderlyingExpiry instr : instrs )
		{
			OsaSubscriptionModel.lookupExercisePrice( oRfa, instr, null );
		}
		
		LogWriter.Info( this, cat, "Custom date compact OSA", oRfa.describe() );	

		OsaPortfolio slice = getOsa(cat);
		
		if( slice == null )
		{
			return;
		}
		
		slice.setRequest( oRfa, null );
		
		subscribeModel( oRfa, true, null );
	}
	
	/**
	 * @param rfa
	 * @param wholePortfolio
	 * @param instruments 
	 */
	private void subscribeModel( final OsaCustomScenario rfa
	                           , boolean wholePortfolio
	                           , final Set<ContractID> instruments 
	                           )
	{
		
		List<String> groups =
			this.portfolioGroups.getGroupPortfolios( parent.getName() );

		if( parent.isAggregate() )
		{	
			groups.remove( parent.getName() );
		}
				
		long reqTime = currentTimeRounded();
		
		/* Set scenario pending state */
		ScenarioTracker riskNavModel = Messages.getScenarioTracker();
		
		if( riskNavModel == null )
		{
			return;
		}
		
		riskNavModel.setPending( null, rfa.getScenarioId() + parent.getName(), reqTime );
	
		if( rfa.getVolatilityScenario() != null )
		{
			// Sets a scoped plot flag whose key is built from the OSA type and the volatility
			// scenario. It is skipped for requests without a volatility scenario, such as Regular.
			Messages.setScopedFlag( parent.isWholePortfolio(), "Plot.VolatilityScenario."+ rfa.getOsaType() + "." +rfa.getVolatilityScenario(), true );
		}
		
		for( String portfolio : groups )
		{
			if( portfolio != null )
			{
				AccountOsaRequest alRfa = new AccountOsaRequest( rfa.copyWithId( rfa.getScenarioId() + portfolio ), rfa.getVolatilityScenario() ); 
				riskFeed.subscribeOSA( portfolio, alRfa, instruments, wholePortfolio, reqTime );
			}
		}
	}
	
	/**
	 * Marks the scan pending under `scanID` plus parent name and clears and invalidates the
	 * product's scan status. It then resets the scan timestamp of `scanID` plus each member name
	 * with one shared rounded time. The feed reset still runs when `osaProduct` is null, and only
	 * the pending mark is skipped.
	 */
	public void resetScan( String scanID, OsaPortfolio osaProduct )
	{
		List<String> groups =
			this.portfolioGroups.getGroupPortfolios( parent.getName() );

		if( parent.isAggregate() )
		{	
			groups.remove( parent.getName() );
		}
			
		/* Set scenario pending state */
		long reqTime =
			currentTimeRounded();
		
		if( osaProduct != null )
		{
			ScenarioTracker mdl = Messages.getScenarioTracker();
			
			if( mdl != null )
			{
				mdl.setPending( osaProduct.getParentPortfolio(), scanID + parent.getName(), reqTime );
				osaProduct.getScanStatus().clear();
				osaProduct.getScanStatus().invalidate();
			}
		}
		else
		{
			LogWriter.Warn( this, "Missing osapo", scanID, parent.getName() );
		}
		
		for( String portfolio : groups )
		{
			String fullName =
				scanID + portfolio;
			
			riskFeed.resetScanTimeStamp( fullName, reqTime );
		}
	}

	/**
	 * @param product
	 * @param type
	 * @return false
	 */
	public boolean refreshOsa( OsaPortfolio product, OsaType type )
	{		
		if( product != null )
		{
			if( type == OsaType.Regular )
			{
				product.getScanState().reset();
				return false;
			}
			
			OsaCustomScenario curRfa =
				product.getRequest( type );
			
			if( curRfa != null )
			{
				TabCategory cat =
					product.getCategory();

				this.removeOsa( product.getCategory(), type );
			
				
				switch( type )
				{
	                case Regular:
                    case CustomCompact:
                    case ClsCompact:
                    	this.subscribeOsa( type, cat );
                    	break;                    
			
    	            case CustomDate:
                    	subscribeCustomDate( cat, curRfa.getModelDate() );
                    	break;
				
        	        default:
        	            LogWriter.Error( this, "Not supported osa type!", type ); 
        	            return false;
				}
				
				return false;
			}
		}

		return false;
	}
	/**
	 * Remove osa product broaden up a category of whole portfolio.
	 * <p>
	 * Remove also the corresponding model(s)
	 *  
	 * @param category
	 * @param type
	 * @return success
	 */
	public boolean removeOsa( TabCategory category, OsaType type )
	{
		/* Support single OSA */
		OsaPortfolio product = getOsa(category);
		
		if( product == null )
		{
			return false;
		}
		
		String name = product.getOsaName( type );
		
		if( name == null )
		{
			return false;
		}
		
		// The tab is cleared before unsubscribing, and the name was read beforehand because
		// clearing may drop it.
		product.clearOsa( type );
		
		/* portfolio */
		this.unsubscribeOsa( name );
		
		
		/* data model(s) */
		Portfolio portfolio = product.getParentPortfolio();
		
		RiskNavContext ctx =
			( portfolio == null ? null : portfolio.getContext() );
		
		if( ctx == null )
		{
			return true;
		}
		
		// Drops the scenario models of this OSA type. Only a Regular removal also resets the
		// chart's scenario axis below.
		ctx.getScenarioModels().removeOsaType( type );
	
		if( type != OsaType.Regular )
		{
			return true;
		}
		
		OlapModel olap =
			ctx.getOlapModel();

		if( olap == null )
		{
			return true;
		}
			
		olap.getChart().getScenarioAxis().reset();
		return true;
	}
	
	/**
	 * Unsubscribes the OSA from all portfolios of the group.
	 * 
	 * @param osaName
	 */
	private void unsubscribeOsa( String osaName )
	{
		// The feed name is the OSA name followed by each member portfolio name, matching the IDs
		// built in `subscribeModel`.
		List<String> groups = portfolioGroups.getGroupPortfolios( parent.getName() );

		if( parent.isAggregate() ) 
		{	
			groups.remove( parent.getName() );
		}
		
		for( String portfolio : groups )
		{
			riskFeed.unsubscribeOSA( osaName + portfolio );
		}
	}
	
	/* --------------------------------------------------------------------------------------------------------------------- */
	/*
	/*	
	/* Selections
	/* 
	/* --------------------------------------------------------------------------------------------------------------------- */


	/**
	 * Clears all instrument selections
	 * 
	 * 
	 */
	public void clearSelections( TabCategory category )
	{
		selections.clear();
	}
	
	/**
	 * Getter for instrument selection
	 * 
	 * @param portfolio
	 * @return
	 */
	public boolean isPortfolioSelected( SelectionKey portfolio )
	{
		boolean selected = false;
		
		if( selections.contains( portfolio ) )
		{
			selected = true;
		}
		
		else
		{
			/* Check portfolio wide selection */	
			if( selections.contains( SelectionKey.WHOLE_PORTFOLIO ) )
			{
				selected = true;
			}
		}
		
		return selected;
	}
		
	
	/**
	 * Setter for the selection state
	 * 
	 * @param position
	 * @param selected
	 * 
	 */
	public void setPortfolioSelected( SelectionKey position, boolean selected )
	{
		if( selected )
		{
			selections.add( position );			
		}
		
		else if( position.isWholePortfolio() )
		{
			selections.clear();
			selections.remove( position );
		}		
		
		else if( selections.contains( SelectionKey.WHOLE_PORTFOLIO ) )
		{
			for( SelectionKey  verge : parent.getGroup().getSummaryTab().getContractKeys() )
			{
					selections.add( verge );
			}
			
			selections.remove( SelectionKey.WHOLE_PORTFOLIO ); 
			selections.remove( position );
		}
		
		else
		{
			selections.remove( position );
		}	
		
		/* Repaint position views */
		RiskNavContext ctx= parent.getContext();
		if( ctx == null )
		{
			return;
		}
		
		ctx.repaintPositions();
	}
	
    /**
	 * @param positions
	 */
	public void sendTradeDifference(List<Pos> positions) 
	{
		if( positions.size() <= 0 )
		{
			return;
		}
		
		RiskNavContext ctx =
			parent.getContext();
		
		if( ctx == null )
		{
			return;
		}
		
		if( !ctx.isTradingEnabled() )
		{
			return;
		}
		
		Messages.getIaTrader()
				.tradeDifference(null, ctx.getPortfolioView().getPortfolio(), positions.toArray( new Pos[positions.size()] ) );
	}
	
	/**
	 * @param positions
	 */
	public void hedgeRequest(List<HedgeEntry> positions) 
	{
		if ( positions.size() <= 0 )
		{
			return;
		}
		
		Map<String, List<Pos>> accountGrouping = new HashMap<String, List<Pos>>();
		
		List<Pos> rfaPositions = null;
		
		for( HedgeEntry position : positions )
		{
			String accounInternalName = position.getPosition().getAccountName();
			rfaPositions = accountGrouping.get( accounInternalName );
			
			if( rfaPositions == null )
				{
					rfaPositions = new ArrayList<Pos>();
					accountGrouping.put( accounInternalName, rfaPositions );
				}
				
				final double hedgeAmount = position.getHedgeAmount();
				
				if( hedgeAmount != 0 )
				{
					rfaPositions.add( new Pos( position.getPosition().getContractId(), 
							hedgeAmount ) );
				}
			}
		
		for( Map.Entry<String, List<Pos>> oneHedge : accountGrouping.entrySet() )
		{
			String internalName =
				oneHedge.getKey();
			
			List<Pos> positionList =
				oneHedge.getValue();
			
			if( positionList.size() > 0 )
			{
				PortfolioIf port =
					parent.getContext().getPortfolioView().getPortfolio();
				
				hedgePositions( port
		                      , positionList.toArray( new Pos[positionList.size()] )
		                      , (RiskNavLanguage.getInstance().getString( "RiskNav.AllAccounts" ).equals( internalName ) ? null : internalName) );
			}
			else
			{
				LogWriter.Warn( this, "Empty position list for hedge request!", internalName, Arrays.asList( selections.toArray() ) );
			}
		}
		
		selections.clear();
	
		parent.getContext().repaintPositions();
	
	}

	/**
	 * @param portfolio
	 * @param hedgePositions
	 * @param accountName
	 */
	private void hedgePositions(PortfolioIf portfolio, Pos[] hedgePositions, String accountName ) 
	{
		LogWriter.Info( this, ( accountName != null ? accountName : "default" ), "Hedge position No.", hedgePositions.length, parent.getDisplayName() );
		
		IaTraderIf trap = Messages.getIaTrader();
		
		if( trap == null )
		{
			LogWriter.Warn( this, "Missing IA Trader, can't do the hedge!" );
			return;
		}
		
		if( portfolio.isReal()
		    || portfolio.isAccountSpecific() )
		{
			trap.hedgeBasket( accountName, portfolio, hedgePositions );
			return;
		}

		
		
		/* For other portfolios add the positions into the what-if portfolio */
		for( Pos position : hedgePositions )
		{
			int conid = position.getConId().getConid();
			
			if( conid > 0
			    && position.getSize() != 0.0 )
			{
				LogWriter.Info( this, "Add hedge position into what-if", position.getConId(), position.getSize() );
				trap.addSelectedPosition( (VirtualPortfolioIf)portfolio, position );
			}
			else
			{ 
				LogWriter.Info( this, "Skip invalid hedge position", position.getConId(), position.getSize() );
			}
		}
	}

	/**
	 * @return the number of selections
	 */
	public int selectionCount()
	{
		return selections.size();
	}
		
	/**
	 * @return the confidence, taken from the master portfolio if linked
	 */
	public RiskNavConstants.Confidence getConfidence()
	{
		// A linked portfolio always defers to its master's plot settings for confidence.
		if( parent.isLinked() )
		{
			return parent.getMaster().getPlotSettings().getConfidence();
		}
		
		return this.confidence;
	}
	
	/**
	 * Sets the confidence, on the master portfolio if linked
	 *
	 */
	public void setConfidence( final RiskNavConstants.Confidence k ) 
	{
		if( parent.isLinked() )
		{
			parent.getMaster().getPlotSettings().setConfidence( k );
		}
		else
		{
			getSettings().setConfidence( k );
			confidence = k;
			
			RiskNavContext ctx = 
				parent.getContext();

			if( ctx == null )
			{	
				return;
			}

			ctx.getScenarioModels().reset();
			
			parent.getGroup().tabStream()
				.filter( PortfolioSubscriptionManager::hasModel )
				.forEach( PortfolioSubscriptionManager::resetOsaModel );
			
			PortfolioAnalysisIf  pa = ctx.getPortfolioAnalysis();
			
			if( pa == null )
			{
				return;
			}
			
			pa.setConfidenceIndex( k.ordinal() );
		}
	}

	/**
	 * @param currency
	 */
	public void setBaseCurrency(Currency currency)
	{	
		if( parent.isReadOnly()
		    || parent.isFrozen() )
		{
			return;
		}
		List<String> groups = this.portfolioGroups.getGroupPortfolios( parent.getName() );

		getSettings().setBaseCurrency( currency );
		
		if( parent.isAggregate() )
		{
			groups.remove( parent.getName() );
		}
		
		RiskNavContext ctx = 
			parent.getContext();
		
		/* Transfer to OLAP Model */
		OlapModel olap = null;
		
		if( ctx != null )
		{		
			olap = ctx.getOlapModel();
			
			PivotTable table =
				parent.getPivotTable();
			
			if( table != null )
			{
				parent.getPivotTable().rebuild();
				
				parent.refreshPivot();
			}
		}
		
		for( String portfolio : groups )
		{
			riskFeed.setBaseCurrency( portfolio, currency );

			LogWriter.Info( this, "Set portfolio base currency...", portfolio, currency );
		}
		
		if( olap != null )
		{
			olap.refresh();
		}
	}

	/**
	 * @param contractId
	 */
	public void setReferenceContract(ContractID contractId) 
	{
		if( contractId == null )
		{	
			return;
		}

		if( ContractID.INVALID_CONID.equals( contractId )
		    || !RiskNavOptions.isReferenceContractEnabled()
		    || parent.isReadOnly()
		    || parent.isFrozen() )
		{
			return;
		}
		
        List<String> groups =
			this.portfolioGroups.getGroupPortfolios( parent.getName() );
		
		/* Add all portfolios of all group owners */
		for( TabCategory category : TabCategory.values() )
		{
			portfoliosInCat: 	
			{
				// A missing group breaks out of this category's labelled block only, and the loop
				// moves on to the next category.
				CategoryTabs group =
					parent.getGroup();
				
				if( group == null )
				{
					break portfoliosInCat;
				}
				
				for( Portfolio par : group.getOsaContexts( category ) )
				{	
					groups.addAll( this.portfolioGroups.getGroupPortfolios( par.getName() ) );
				}
			}
		}

        // The setting is saved only after all target names are collected.
        getSettings().setReferenceContract( contractId );
		
		if( parent.isAggregate() )
		{
			groups.remove( parent.getName() );
		}
		
		for( String portfolio : groups )
		{
			riskFeed.setReferenceContractID( portfolio, contractId );

			LogWriter.Info( this, "Set portfolio reference contract...", portfolio, contractId );
		}
	}
	
	/**
	 * @return the portfolio settings
	 */
	public PortfolioSettings getSettings()
	{
		return settings;
	}
	
	/**
	 * @return the menuItems
	 */
	public List<PortfolioMenuItem> getMenuItems() {
		if( !menusLoaded )
		{
			loadMenuItems();
		}
		
		return Collections.unmodifiableList( menuItems );
	}

	/**
	 * @return the extra menu items
	 */
	public List<PortfolioMenuItem> getExtraMenuItems()
	{
		return Collections.unmodifiableList( extraMenuItems );
	}

	/**
	 * Loads menu items once
	 */
	private void loadMenuItems() 
	{
		synchronized( this.menuItems )
		{
			if( menusLoaded )
			{
				return;
			}
			
			try
			{
				menuItems.clear();
				menuItems.addAll( MenuProvider.getInstance().getMenuItems() );
			}
			finally
			{
				menusLoaded = true;
			}
		}
	}
	
	/**
	 * Adds a menu item for the instrument if it is not there yet
	 * 
	 * @param item
	 */
	public void addMenuItem( OsaInstrument item )
	{	
		if( !PortfolioMenuItem.isMissing( extraMenuItems, item.getContractId() ) )
		{
			return;
		}
		
		PortfolioMenuItem menuItem =
			PortfolioMenuItem.create( item );
	
		extraMenuItems.add( menuItem );
	}

	/**
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() 
	{
		return "CR@" + Integer.toHexString( this.hashCode() ) + parent.getDisplayName();
	}

	/**
	 * @return the current time rounded down to the whole second
	 */
	private static long currentTimeRounded()
	{
		// Drops the milliseconds, for example 1234567 ms becomes 1234000 ms.
		return ((System.currentTimeMillis() / 1000L) * 1000L);
	}

	public RiskFeedITF getRiskFeed()
	{
	    return riskFeed; 
	}

    /**
     * Returns null when the parent has no group or the group has no volatility tab for the
     * category.
     */
    private OsaPortfolio getOsa( TabCategory sliceType )
    {
        CategoryTabs pf = parent.getGroup();
        
        if( pf == null )
        {
            return null;
        }
        
        OsaPortfolio state = pf.findVolatilityTab( sliceType );
        
        return state;
    }

    /**
     * Obtain the real PF cloned state 
     * 
     * @return true if the real PF has already been cloned  
     */
    public static boolean isRealPfCloned()
    {
        // The flag is stored as an int on the query-tool adapter, where nonzero means cloned;
        // `setRealPfCloned` writes 1 or 0.
        return Directory.getInstance().getIaAdapter().getJConQueryToolAdapter().clonedRealPf() != 0;
    }

    public static void setRealPfCloned( boolean b )
    {
        Directory.getInstance().getIaAdapter().getJConQueryToolAdapter().clonedRealPf( b ? 1 : 0 );
    }
    
    /**
     * Resets the tab's RFA builder if present. For OSA tabs it also resets their model, and when
     * an RFA model exists it resets that too. It then resets the matching-category volatility tab
     * of the Regular portfolio's group.
     */
    private static void resetOsaModel( ProductPortfolio osa )
    {
        RfaModel rfaBuilder = osa.getRfaBuilder();
        
        if( rfaBuilder != null )
        {
            rfaBuilder.reset();
        }

        if( ! (osa instanceof OsaPortfolio) )
        {
            return;
        }
        
        OsaPortfolio osaGroup = (OsaPortfolio)osa;
        
        osaGroup.resetModel();
        
        RfaModel rfaModel = 
            osaGroup.getRfaModel();
        
        if( rfaModel == null )
        {
            return ;
        }
        
        rfaModel.reset();
        
        osaGroup.getPortfolio( OsaType.Regular ).getGroup().findVolatilityTab( osaGroup.getCategory() ).resetModel();
    }
    
    /**
     * Filter used by `setConfidence` so that only tabs with a model are reset.
     */
    private static boolean hasModel( ProductPortfolio osa )
    {
        return osa.getModel() != null;
    }
}
